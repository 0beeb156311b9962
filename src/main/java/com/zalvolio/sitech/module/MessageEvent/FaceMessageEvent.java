/*
 * Adds an error message text to MessageEvent for the face-recognition events named in its
 * description. The three-argument constructor passes tag and data to the parent and stores the
 * message. The shorter constructors leave it null until setErrorMessage is called.
 */
package com.zalvolio.sitech.module.MessageEvent;

import java.io.Serializable;

/**
 * description:人脸识别事件传递
 */
public class FaceMessageEvent extends MessageEvent implements Serializable {
    private String errorMessage;//错误信息

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public FaceMessageEvent(String tag) {
        super(tag);
    }

    public FaceMessageEvent(String tag, Object data) {
        super(tag, data);
    }

    public FaceMessageEvent(String tag, Object data, String errorMessage) {
        super(tag, data);
        this.errorMessage = errorMessage;
    }
}
