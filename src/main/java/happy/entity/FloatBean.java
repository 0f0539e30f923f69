/*
 * Pairs a payload of type T with an int tag such as FLOAT_TYPE_CHAT; both fields stay public.
 */
package happy.entity;

public class FloatBean<T> {

    public static final int FLOAT_TYPE_CHAT = 1;

    public static final int FLOAT_TYPE_GIFT = 2;

    public static final int FLOAT_TYPE_RED = 3;

    public int type;

    public T data;

    public FloatBean(int type, T data) {
	this.type = type;
	this.data = data;
    }
}
