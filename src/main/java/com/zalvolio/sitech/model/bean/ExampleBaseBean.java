package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * Base of the mall home list items; viewType picks the row layout.
 */
public class ExampleBaseBean implements Serializable {
    private int viewType;

    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }
}
