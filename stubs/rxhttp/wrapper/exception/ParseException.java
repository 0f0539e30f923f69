/*
 * Stand-in for rxhttp.wrapper.exception.ParseException of the RxHttp library
 * (com.github.liujingxing.rxhttp), which no registry serves. A response that arrived but whose
 * content the parser refuses: the message is the server's, the code its result code.
 */
package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;

public class ParseException extends IOException {

    private final String errorCode;

    public ParseException(String errorCode, String message, Response response) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
