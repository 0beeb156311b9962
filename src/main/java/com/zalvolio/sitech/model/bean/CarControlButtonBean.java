/*
 * Holds one grid button's fixed id, image resource number and label, set once by the constructor,
 * plus two flags that the caller flips through setters.
 */
package com.zalvolio.sitech.model.bean;

/**
 * One button of the car control grid and its state.
 */
public class CarControlButtonBean {
    private String id;
    private int img;
    private String buttonText;
    /**
     * Both flags start false because the constructor leaves them unset, and only setChecked and
     * setExcuting change them.
     */
    private boolean checked;
    private boolean excuting;

    public CarControlButtonBean(String id, int img, String buttonText) {
        this.id = id;
        this.img = img;
        this.buttonText = buttonText;
    }

    public String getId() { return id; }
    public int getImg() { return img; }
    public String getButtonText() { return buttonText; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isExcuting() { return excuting; }
    public void setExcuting(boolean excuting) { this.excuting = excuting; }
}
