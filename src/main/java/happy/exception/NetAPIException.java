/*
 * Checked exception for network API failures that keeps its own status code and error text apart
 * from the Throwable message. Only the (statusCode, msg) constructor changes them; every other
 * constructor keeps "-1" and the preset connection-error text.
 */
package happy.exception;

/**
 * 网络接口异常
 */
public class NetAPIException extends Exception {

    private static final long serialVersionUID = 917760694040976673L;
    private String statusCode = "-1";
    private String errorMessage = "网络连接异常,请确保网络通畅";

    public NetAPIException() {
        super();
    }

    public String getErrorMSG() {
        return this.errorMessage;
    }

    public String getStatusCode() {
        return this.statusCode;
    }

    public NetAPIException(String message, Exception cause) {
        super(message, cause);
    }

    public NetAPIException(String message) {
        super(message);
    }

    /**
     * 自定义错误状态码和描述
     */
    public NetAPIException(String statusCode, String msg) {
        // The Throwable message stays null with this constructor, so the text is read through
        // getErrorMSG.
        this.statusCode = statusCode;
        this.errorMessage = msg;
    }

}
