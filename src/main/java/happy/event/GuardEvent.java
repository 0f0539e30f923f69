package happy.event;

/**
 * 守护事件：subCode is always -1; arguments land in objArgs.
 */
public class GuardEvent extends BaseEvent {

    public GuardEvent(int eventCode, Object... obj) {
        super(eventCode, -1, obj);
    }
}
