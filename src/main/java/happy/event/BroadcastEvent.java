/*
 * Event whose sub-code is fixed at -1, carrying object arguments.
 */
package happy.event;

public class BroadcastEvent extends BaseEvent {

	public BroadcastEvent(int eventCode, Object... obj) {
		super(eventCode, -1, obj);
	}

}
