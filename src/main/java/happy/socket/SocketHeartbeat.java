/*
 * Declares an empty public class in the socket package, without members.
 */
package happy.socket;

public class SocketHeartbeat {


}
