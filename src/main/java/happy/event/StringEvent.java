/*
 * Event that also carries a text and a number, set through public fields after construction.
 */
package happy.event;

// 传递字符串用的消息
public class StringEvent extends ExtendedEvent {
	public StringEvent(int eventCode) {
		super(eventCode);
	}

	public StringEvent(int eventCode, int subCode, Object... obj) {
		super(eventCode, subCode, obj);
	}

	public String text;
	public int number;
}
