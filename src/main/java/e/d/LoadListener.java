package e.d;

/**
 * Completion callback of a load that a caller waits for, such as the token fetch before joining
 * an RTC channel.
 */
public interface LoadListener {

    void onLoaded();
}
