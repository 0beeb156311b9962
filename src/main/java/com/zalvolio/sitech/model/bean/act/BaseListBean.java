package com.zalvolio.sitech.model.bean.act;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list response.
 */
public class BaseListBean<T> implements Serializable {
    private List<T> resultList;

    public List<T> getResultList() { return resultList; }
}
