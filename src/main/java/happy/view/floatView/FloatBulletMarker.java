/*
 * Declares an empty interface that has no methods or constants.
 */
package happy.view.floatView;

public interface FloatBulletMarker {
}
