/*
 * Base event with a code, a sub-code and two argument arrays; all fields are public and can also
 * be filled after construction through the varargs setters.
 */
package happy.event;

public class BaseEvent {

    public int code;
    public int subCode;
    public int[] intArgs;
    public Object[] objArgs;

    /**
     * subCode stays 0 and both argument arrays stay null here.
     */
    public BaseEvent(int eventCode) {
        this.code = eventCode;
    }

    /**
     * Stores the array itself, not a copy, so a caller passing an existing array shares it.
     */
    public void setIntArgs(int... ints) {
        intArgs = ints;
    }

    public void setObjArgs(Object... objs) {
        objArgs = objs;
    }

    public BaseEvent(int eventCode, int subCode) {
        this.code = eventCode;
        this.subCode = subCode;
    }

    public BaseEvent(int eventCode, int subCode, Object... obj) {
        this.code = eventCode;
        this.subCode = subCode;
        objArgs = obj;
    }
}
