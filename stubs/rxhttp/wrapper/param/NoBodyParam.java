/*
 * Stand-in for rxhttp.wrapper.param.NoBodyParam of the RxHttp library
 * (com.github.liujingxing.rxhttp), which no registry serves. A GET: the params go into the query
 * string, a null value as a bare name.
 */
package rxhttp.wrapper.param;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class NoBodyParam extends Param<NoBodyParam> {

    public NoBodyParam(String url) {
        super(url);
    }

    @Override
    public Request buildRequest() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> param : params) {
            Object value = param.getValue();
            builder.addQueryParameter(param.getKey(), value == null ? null : value.toString());
        }
        return new Request.Builder().url(builder.build()).headers(headers.build()).get().build();
    }
}
