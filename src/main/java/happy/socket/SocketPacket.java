package happy.socket;

public class SocketPacket {

	/** 发送方生成的包序号 */
	public int index;

	/** 加密的包次数 */
	public int count;

	/** 判断是否已经超过最大次数 */
	public boolean flag;

	/** 返回的错误类型 */
	public int errorCode;

	/** 返回代码 */
	public int code;

	/** 返回信息 */
	public String text;

	/** 其他信息 */
	public String reason;
}
