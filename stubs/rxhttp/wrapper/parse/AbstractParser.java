/*
 * Stand-in for rxhttp.wrapper.parse.AbstractParser of the RxHttp library
 * (com.github.liujingxing.rxhttp), which no registry serves. The base of a parser that turns an
 * OkHttp response into the value a request emits; convert reads the body as JSON with Gson.
 */
package rxhttp.wrapper.parse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import okhttp3.Response;
import rxhttp.wrapper.exception.ExceptionHelper;
import rxhttp.wrapper.utils.LogUtil;

public abstract class AbstractParser<T> {

    private static final Gson GSON = new Gson();

    protected Type mType;

    /** Takes the type from the subclass's type argument, e.g. JSONObject for AbstractParser<JSONObject>. */
    protected AbstractParser() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
    }

    public AbstractParser(Type type) {
        mType = type;
    }

    public abstract T onParse(Response response) throws IOException;

    /** A status outside 200-299 fails with HttpStatusCodeException; bad JSON with Gson's exception. */
    protected <R> R convert(Response response, Type type) throws IOException {
        String result = ExceptionHelper.throwIfFatal(response).string();
        LogUtil.log(response, isOnResultDecoder(response), result);
        return GSON.fromJson(result, type);
    }

    /** This stand-in has no result decoder (the app sets none), so a body is never decoded. */
    protected boolean isOnResultDecoder(Response response) {
        return false;
    }
}
