/*
 * Stand-in for rxhttp.wrapper.exception.HttpStatusCodeException of the RxHttp library
 * (com.github.liujingxing.rxhttp), which no registry serves. A response whose status is outside
 * 200-299.
 */
package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;

public class HttpStatusCodeException extends IOException {

    private final int statusCode;

    public HttpStatusCodeException(Response response) {
        super(response.code() + " " + response.message() + " " + response.request().url());
        statusCode = response.code();
    }

    public int getStatusCode() {
        return statusCode;
    }
}
