/*
 * Wraps a received chat message as an event with code and sub-code 0, or takes explicit values.
 */
package happy.event;

import happy.entity.ChatContentReceived;

public class ChatEvent extends BaseEvent {

	public ChatEvent(ChatContentReceived chatContentReceived) {
		super(0, 0, chatContentReceived);
	}

	public ChatEvent(int eventCode, int subCode, Object... obj) {
		super(eventCode, subCode, obj);
	}

}
