package happy.view;

/**
 * A view that counts up to a number: withNumber sets the target and start value, start runs the
 * count over the set duration and the end listener hears when it has finished.
 */
public interface RiseNumber {

    void withNumber(float number, float delta);

    void withNumber(int number, float delta);

    void setDuration(long duration);

    void start();

    void setOnEndListener(RiseNumberTextView.OnEndListener callback);
}
