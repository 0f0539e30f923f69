package happy.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.util.LruCache;

/**
 * 内存字节缓存（单例）。Entries are weighed by their length and the total is kept under an eighth
 * of the app's memory class, dropping the least recently used first.
 */
public class ByteCache {

    private static ByteCache instance;

    private final LruCache<String, byte[]> cache;

    private ByteCache(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        int maxBytes = am.getMemoryClass() * 1024 * 1024 / 8;
        cache = new LruCache<String, byte[]>(maxBytes) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
    }

    public static synchronized ByteCache getInstance(Context context) {
        if (instance == null) {
            instance = new ByteCache(context);
        }
        return instance;
    }

    public void put(String key, byte[] value) {
        cache.put(key, value);
    }
}
