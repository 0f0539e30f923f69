/*
 * Event exposing all three BaseEvent constructors unchanged; StringEvent builds on it to add its
 * own fields.
 */
package happy.event;

public class ExtendedEvent extends BaseEvent {

    public ExtendedEvent(int eventCode) {
        super(eventCode);

    }

    public ExtendedEvent(int eventCode, int subCode) {
        super(eventCode, subCode);
    }

    public ExtendedEvent(int eventCode, int subCode, Object... obj) {
        super(eventCode, subCode, obj);
    }
}
