/*
 * Event with sub-code 0 and object arguments under the given code.
 */
package happy.event;

public class PayloadEvent extends BaseEvent {

    public PayloadEvent(int eventCode, Object... obj) {
        super(eventCode, 0, obj);
    }
}
