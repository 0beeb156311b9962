/*
 * Wraps a list of rich-editor InsertModel items; the setter stores the caller's list reference, so
 * later changes to that list show through the getter.
 */
package com.zalvolio.sitech.model.bean;

import com.zalvolio.sitech.view.richeditor.InsertModel;

import java.util.List;

public class PostContentLocal {
    private List<InsertModel> insertModelList;

    public List<InsertModel> getInsertModelList() {
        return insertModelList;
    }

    public void setInsertModelList(List<InsertModel> insertModelList) {
        this.insertModelList = insertModelList;
    }
}
