/*
 * Declares clear, reset and destroy operations for an object holding resources.
 */
package happy.ui.live;

public interface ResourceHolder {
    void clear();
    void reset();
    void destroy();
}
