package com.zalvolio.sitech.model;

/**
 * One entry of the member menu.
 */
public class MemberMenu {
    private int icon;
    private String name;

    public int getIcon() { return icon; }
    public String getName() { return name; }
}
