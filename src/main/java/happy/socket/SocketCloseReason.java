/*
 * Declares an empty public class with no fields or methods.
 */
package happy.socket;

public class SocketCloseReason {

}
