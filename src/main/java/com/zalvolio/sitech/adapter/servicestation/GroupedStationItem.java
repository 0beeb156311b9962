/*
 * Plain holder that pairs a display text with the name of the group it belongs to; both fields are
 * set in the constructor and can be changed.
 */
package com.zalvolio.sitech.adapter.servicestation;

public class GroupedStationItem {
    private String text;
    private String groupName;

    public GroupedStationItem(String text, String groupName) {
        this.text = text;
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getText() {
        return text;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setText(String text) {
        this.text = text;
    }

}
