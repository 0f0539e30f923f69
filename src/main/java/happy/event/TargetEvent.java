/*
 * Event with code 0, a caller-given sub-code and object arguments.
 */
package happy.event;

public class TargetEvent extends BaseEvent {

    public TargetEvent(int sub, Object... obj) {
        super(0, sub, obj);
    }
}
