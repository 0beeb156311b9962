/*
 * Holds a local video's width and height as strings with getters and setters. Callers fill them in
 * and must parse the values before any layout arithmetic.
 */
package com.zalvolio.sitech.model.bean;

/**
 * Size of a local video.
 */
public class VideoInfo {
    private String width;
    private String height;

    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
}
