/*
 * Holds the activity category reply: data wraps resultList, and each Type carries a category id
 * and the name shown for it. No setters exist, so the fields are only read.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Activity categories returned by the forum API.
 */
public class ActivityType extends BaseBean implements Serializable {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private List<Type> resultList;

        public List<Type> getResultList() { return resultList; }

        public static class Type implements Serializable {
            /**
             * The id is kept as text, not as a number.
             */
            private String classId;
            private String className;

            public String getClassId() { return classId; }
            public String getClassName() { return className; }
        }
    }
}
