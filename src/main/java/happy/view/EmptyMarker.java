/*
 * Declares no members; implementing it only gives a class this type.
 */
package happy.view;

public interface EmptyMarker {
}
