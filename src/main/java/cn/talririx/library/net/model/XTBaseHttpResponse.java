package cn.talririx.library.net.model;

/**
 * The envelope every backend reply carries: a business code and a message.
 */
public class XTBaseHttpResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
