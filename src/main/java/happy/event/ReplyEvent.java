/*
 * Event with just a code, or with sub-code -1 plus object arguments.
 */
package happy.event;

public class ReplyEvent extends BaseEvent {

    public ReplyEvent(int eventCode) {
        super(eventCode);
    }


    public ReplyEvent(int eventCode, Object... obj) {
        super(eventCode, -1, obj);
    }
}
