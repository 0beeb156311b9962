package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * A response whose data is of type T.
 */
public class BaseHttpData<T> extends BaseBean implements Serializable {
    private T data;

    public T getData() { return data; }
}
