/*
 * Mutable holder for two int values exposed as public fields.
 */
package happy.view;

public class PairInt {
    public int first;
    public int second;
}
