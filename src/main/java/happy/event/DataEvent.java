/*
 * Event with code 0, where the caller picks sub-code and arguments.
 */
package happy.event;

public class DataEvent extends BaseEvent {

    public DataEvent(int subCode, Object... objs) {
        super(0,subCode,objs);
    }
}
