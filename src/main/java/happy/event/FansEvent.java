/*
 * Adds nothing to BaseEvent: the constructor passes the two codes and the varargs array straight
 * through.
 */
package happy.event;

/**
 * 粉丝团事件：code、subCode 和参数，参数放在 objArgs。
 */
public class FansEvent extends BaseEvent {

    public FansEvent(int eventCode, int subCode, Object... obj) {
        super(eventCode, subCode, obj);
    }
}
