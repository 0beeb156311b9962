/*
 * Lists feedback types inside data, each with a numeric type, a name and a selected flag. Only
 * selected can change, and it starts false unless it is filled or set.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

/**
 * Feedback types the user can pick from.
 */
public class FeedbackType extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private List<Content> typeList;

        public List<Content> getTypeList() { return typeList; }
    }

    public static class Content {
        private int type;
        private String name;
        private boolean selected;

        public int getType() { return type; }
        public String getName() { return name; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }
}
