/*
 * Event whose int value lands in subCode, so ValueEvent(3, 7) gives subCode 7, or in extra when a
 * sub-code is also given.
 */
package happy.event;

public class ValueEvent extends BaseEvent {

	public int extra;
	
	public ValueEvent(int eventCode) {
		super(eventCode);
	}

	public ValueEvent(int eventCode, int value) {
		super(eventCode, value);
	}

	public ValueEvent(int eventCode, int sub, int value) {
		super(eventCode, sub);
		extra = value;
	}

	public ValueEvent(int eventCode, Object... obj) {
		super(eventCode, 0, obj);
	}

}
