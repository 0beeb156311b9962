package com.zalvolio.sitech.model.nim.chat;

/**
 * The IM account and its token that the server hands out for logging in to the IM SDK.
 */
public class IMLoginRequestBean {
    private String accid;
    private String token;

    public String getAccid() {
        return accid;
    }

    public String getToken() {
        return token;
    }
}
