package happy.view;

public class SpacingCalculator implements SpacingProvider {
    // Fewer than four items are spaced strictly inside the range; otherwise they span it end to end
    @Override
    public float[] computeSpacing(int num, float m) {

        if (num < 1) {
            return new float[]{};
        }
        // num=3, m=100 gives divider 4 and offsets 25, 50, 75; num=4 gives divider 3 and 0, 33.3,
        // 66.7, 100.
        int divider;
        int startNum = 1;
        if (num < 4) {
            divider = num + 1;
        } else {
            divider = num - 1;
            startNum = 0;
        }

        float[] spacing = new float[num];
        float delta = m / divider;

        for (int i = 0; i < num; i++) {
            spacing[i] = delta * (i + startNum);
        }
        return spacing;
    }
}
