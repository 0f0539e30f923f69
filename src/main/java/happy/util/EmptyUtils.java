/*
 * Null-and-empty checks. The generic isEmpty treats a CharSequence, Collection or Map as empty
 * when it has no elements, and any other object only when it is null. The typed overloads for
 * collections, lists, maps and arrays check for null first and then the size, and each isNotEmpty
 * negates the matching isEmpty.
 */
package happy.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class EmptyUtils {
	@SuppressWarnings("rawtypes")
	public static <T> boolean isEmpty(T obj) {
		if (obj instanceof CharSequence) {
			CharSequence str = (CharSequence) obj;
			return str.length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map) obj).isEmpty();
		}
		// An array whose static type is Object arrives here rather than at the array overload, so
		// a non-null empty array counts as not empty on this path.
		return isNull(obj);
	}

	public static <T> boolean isNotEmpty(T obj) {
		return !isEmpty(obj);
	}

	public static <T> boolean isNotEmpty(Collection<T> array) {
		return !isEmpty(array);
	}

	public static <T> boolean isNotEmpty(ArrayList<T> array) {
		return !isEmpty(array);

	}

	public static <T> boolean isEmpty(Collection<T> array) {
		return isNull(array) || array.size() == 0;
	}

	public static <T> boolean isNotEmpty(T[] array) {
		return !isEmpty(array);
	}

	public static <T> boolean isEmpty(ArrayList<T> array) {
		return isNull(array) || array.size() == 0;
	}

	public static <K, V> boolean isEmpty(Map<K, V> map) {
		return isNull(map) || map.size() == 0;
	}

	public static <T> boolean isEmpty(T[] array) {
		return isNull(array) || array.length == 0;
	}
	
	public static <T> boolean isNull(T obj) {
		return obj == null;
	}

}
