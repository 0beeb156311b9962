package cn.talririx.library.net.model;

/**
 * A backend reply with its payload in "data".
 */
public class XTHttpResponse<T> extends XTBaseHttpResponse {
    private T data;

    public T getData() {
        return data;
    }
}
