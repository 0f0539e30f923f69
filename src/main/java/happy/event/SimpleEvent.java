/*
 * Event carrying only a code; sub-code stays 0 and argument arrays null.
 */
package happy.event;

public class SimpleEvent extends BaseEvent {

    public SimpleEvent(int code) {
        super(code);
    }

}
