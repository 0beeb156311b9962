/*
 * Holds the label reply of one activity category: data wraps resultList, and each Label gives a
 * label id and its display name. Every field is read-only here.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Labels of one activity category.
 */
public class ActivityTypeLabel extends BaseBean implements Serializable {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private List<Label> resultList;

        public List<Label> getResultList() { return resultList; }

        public static class Label implements Serializable {
            private String labelId;
            private String labelName;

            public String getLabelId() { return labelId; }
            public String getLabelName() { return labelName; }
        }
    }
}
