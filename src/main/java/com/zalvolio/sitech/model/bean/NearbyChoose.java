package com.zalvolio.sitech.model.bean;

/**
 * One option of the nearby filter and whether it is picked.
 */
public class NearbyChoose {
    private int data;
    private boolean selected;

    public int getData() { return data; }
    public void setData(int data) { this.data = data; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
