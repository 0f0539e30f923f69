/*
 * Computes positions for itemCount items laid out across a length.
 */
package happy.view;

public interface SpacingProvider {
    float[] computeSpacing(int itemCount, float length);
}
