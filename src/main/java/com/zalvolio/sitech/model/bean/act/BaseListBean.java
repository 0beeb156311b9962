package com.zalvolio.sitech.model.bean.act;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a list response.
 */
public class BaseListBean<T> implements Serializable {
    private ArrayList<T> resultList;

    public ArrayList<T> getResultList() { return resultList; }
}
