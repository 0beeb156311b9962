package cn.talririx.library.net.model;

/**
 * The reply envelope handed to HttpCallback.
 */
public class BaseHttpBean {
    private int code;
    private String message;
}
