package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * One option of the nearby filter and whether it is picked.
 */
public class NearbyChoose implements Serializable {
    private int data;
    private boolean selected;

    public int getData() { return data; }
    public void setData(int data) { this.data = data; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
