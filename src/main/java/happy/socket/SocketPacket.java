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

	/** 消息类型 */
	public int type;

	/** 发送者ID */
	public int userId;

	/** 发送者名字 */
	public String userName;

	/** 发送者是否隐身 */
	public boolean isHidden;

	/** 发送者身份 */
	public int role;

	/** 详细内容 */
	public String detail;
}
