package com.zalvolio.sitech.model.bean;

/**
 * A chat user in a member picker, with its checked and disabled state.
 */
public class IMUserBeanExGroupSelect extends IMUserBean {
    private boolean checked;
    private boolean disable;

    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isDisable() { return disable; }
    public void setDisable(boolean disable) { this.disable = disable; }
}
