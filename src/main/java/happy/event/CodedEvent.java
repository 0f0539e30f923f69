/*
 * Event with a given code, sub-code -1 and object arguments.
 */
package happy.event;

public class CodedEvent extends BaseEvent {

	public CodedEvent(int eventCode, Object... obj) {
		super(eventCode, -1, obj);
	}
}
