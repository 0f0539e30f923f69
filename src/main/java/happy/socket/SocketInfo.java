/*
 * Holds one public string field carrying the content of a packet.
 */
package happy.socket;

public class SocketInfo {

	/** 发包内容 */
	public String content;


}
