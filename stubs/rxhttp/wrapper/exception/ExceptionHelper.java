/*
 * Stand-in for rxhttp.wrapper.exception.ExceptionHelper of the RxHttp library
 * (com.github.liujingxing.rxhttp), which no registry serves.
 */
package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ExceptionHelper {

    /** Gives the body of a 2xx response; any other status closes it and throws. */
    public static ResponseBody throwIfFatal(Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            throw new HttpStatusCodeException(response);
        }
        return response.body();
    }
}
