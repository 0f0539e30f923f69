/*
 * Stand-in for rxhttp.wrapper.param.Param of the RxHttp library (com.github.liujingxing.rxhttp),
 * which no registry serves. A request's url, params and headers; the subclass turns them into an
 * OkHttp request. Only what the app and the stand-in's RxHttp use.
 */
package rxhttp.wrapper.param;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

@SuppressWarnings("unchecked")
public abstract class Param<P extends Param<P>> {

    protected final String url;
    protected final List<Map.Entry<String, Object>> params = new ArrayList<>();
    protected final Headers.Builder headers = new Headers.Builder();

    protected Param(String url) {
        this.url = url;
    }

    public P add(String key, Object value) {
        params.add(new AbstractMap.SimpleEntry<>(key, value));
        return (P) this;
    }

    public P addHeader(String key, String value) {
        headers.add(key, value);
        return (P) this;
    }

    public abstract Request buildRequest();
}
