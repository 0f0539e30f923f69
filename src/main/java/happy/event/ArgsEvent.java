/*
 * Event with a code, optionally a sub-code and object arguments.
 */
package happy.event;

public class ArgsEvent extends BaseEvent {

    public ArgsEvent(int eventCode) {
        super(eventCode);
    }

    public ArgsEvent(int eventCode, int subCode, Object... obj) {
        super(eventCode, subCode, obj);
    }
}
