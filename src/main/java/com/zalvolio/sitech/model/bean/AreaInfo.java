/*
 * Holds the areas under one parent: each Data gives an id, a name and the parent area's id. The
 * area fields are only read; selected is the one value a screen changes.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Provinces or cities of one parent area.
 */
public class AreaInfo extends BaseBean implements Serializable {
    private List<Data> data;

    public List<Data> getData() { return data; }

    public static class Data implements Serializable {
        private String areaId;
        private String areaName;
        private String parentId;
        /**
         * Starts false and is the only field with a setter, so a list can mark which area is
         * picked.
         */
        private boolean selected;

        public String getAreaId() { return areaId; }
        public String getAreaName() { return areaName; }
        public String getParentId() { return parentId; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }
}
