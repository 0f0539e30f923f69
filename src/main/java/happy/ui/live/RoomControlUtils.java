/*
 * Static helper with a release operation that takes a ResourceHolder.
 */
package happy.ui.live;

public final class RoomControlUtils {
    public static void release(ResourceHolder holder) {
    }
}
