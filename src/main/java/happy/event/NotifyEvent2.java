/*
 * Event carrying only a code; postRefresh posts one with code 784 on the default EventBus.
 */
package happy.event;

import org.greenrobot.eventbus.EventBus;

public class NotifyEvent2 extends BaseEvent {
	
	public NotifyEvent2(int eventCode) {
		super(eventCode);
	}
	
	public static void postRefresh() {
		EventBus.getDefault().post(new NotifyEvent2(784));
	}
	
}
