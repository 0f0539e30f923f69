/*
 * Stand-in for rxhttp.RxHttp of the RxHttp library (com.github.liujingxing.rxhttp), which no
 * registry serves. In the real build rxhttp-compiler generates this class into the app. Only the
 * members the app calls: init, setOnParamAssembly, get, postForm, add, addAll, asString,
 * asJSONObject, asResponseList, asOkResponse. Requests run on OkHttp through RxJava 3, on the io
 * scheduler.
 */
package rxhttp;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONObject;
import rxhttp.wrapper.entity.ParameterizedTypeImpl;
import rxhttp.wrapper.exception.ExceptionHelper;
import rxhttp.wrapper.param.FormParam;
import rxhttp.wrapper.param.NoBodyParam;
import rxhttp.wrapper.param.Param;
import rxhttp.wrapper.parse.AbstractParser;
import rxhttp.wrapper.utils.LogUtil;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RxHttp<P extends Param, R extends RxHttp> {

    private static OkHttpClient okHttpClient;
    private static Function<Param<?>, Param<?>> onParamAssembly;

    protected final P param;
    private boolean assembled;

    protected RxHttp(P param) {
        this.param = param;
    }

    /** Sets the client every request uses; debug turns on response logging. */
    public static void init(OkHttpClient client, boolean debug) {
        okHttpClient = client;
        LogUtil.setDebug(debug);
    }

    /** The hook runs on each request's params when the request is first sent. */
    public static void setOnParamAssembly(Function<Param<?>, Param<?>> onParamAssembly) {
        RxHttp.onParamAssembly = onParamAssembly;
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(new NoBodyParam(url));
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(new FormParam(url));
    }

    public R add(String key, Object value) {
        param.add(key, value);
        return (R) this;
    }

    public R addAll(Map<String, ?> map) {
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            param.add(entry.getKey(), entry.getValue());
        }
        return (R) this;
    }

    /**
     * Emits the response whatever its status code. Its body is read on the io thread, so the
     * receiver may consume it on any thread.
     */
    public Observable<Response> asOkResponse() {
        return Observable.<Response>create(emitter -> {
            try {
                if (!assembled) {
                    assembled = true;
                    if (onParamAssembly != null) onParamAssembly.apply(param);
                }
                if (okHttpClient == null) okHttpClient = new OkHttpClient();
                Call call = okHttpClient.newCall(param.buildRequest());
                emitter.setCancellable(call::cancel);
                Response response = call.execute();
                ResponseBody body = response.body();
                if (body != null) {
                    byte[] bytes = body.bytes();
                    response = response.newBuilder().body(ResponseBody.create(bytes, body.contentType())).build();
                }
                emitter.onNext(response);
                emitter.onComplete();
            } catch (Throwable e) {
                // A call cancelled by dispose fails here with nobody left to tell.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    /** A status outside 200-299 fails with HttpStatusCodeException. */
    public Observable<String> asString() {
        return asParser(new AbstractParser<String>() {
            @Override
            public String onParse(Response response) throws IOException {
                String result = ExceptionHelper.throwIfFatal(response).string();
                LogUtil.log(response, isOnResultDecoder(response), result);
                return result;
            }
        });
    }

    // rxhttp-compiler writes asJSONObject and asResponseList from the app's @Parser classes
    // (happy.https.JSONObjectParser "JSONObject", happy.https.AppResponeParser "Response" with
    // List). Without the processor, and with this stand-in built apart from the app's sources,
    // the two parsers are found by their class names.

    public Observable<JSONObject> asJSONObject() {
        return Observable.defer(() -> asParser(
                (AbstractParser<JSONObject>) Class.forName("happy.https.JSONObjectParser")
                        .getConstructor().newInstance()));
    }

    public <T> Observable<List<T>> asResponseList(Class<T> type) {
        return Observable.defer(() -> asParser(
                (AbstractParser<List<T>>) Class.forName("happy.https.AppResponeParser")
                        .getConstructor(Type.class)
                        .newInstance(ParameterizedTypeImpl.get(List.class, type))));
    }

    private <T> Observable<T> asParser(AbstractParser<T> parser) {
        return asOkResponse().map(parser::onParse);
    }
}
