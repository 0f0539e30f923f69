package happy.util;

/**
 * 两个整数的回调
 */
public interface TwoIntCallback {
    /**
     * 两个整数回调
     */
    void onIntPair(int first, int second);
}
