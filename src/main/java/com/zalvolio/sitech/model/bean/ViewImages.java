package com.zalvolio.sitech.model.bean;

import java.util.ArrayList;

/**
 * Images a post page asks to show, and the one to start at.
 */
public class ViewImages {
    private ArrayList<String> images;
    private int index;

    public ArrayList<String> getImages() { return images; }
    public int getIndex() { return index; }
}
