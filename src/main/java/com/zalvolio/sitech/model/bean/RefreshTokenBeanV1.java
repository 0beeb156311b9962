/*
 * Holds the tokens returned by a token refresh plus a CmdBean token object, all read-only through
 * getters. Unlike most responses here, it does not extend BaseBean.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * New tokens returned by a token refresh.
 */
public class RefreshTokenBeanV1 implements Serializable {
    private String accessToken;
    private String refreshToken;
    /**
     * The expiry is a string and needs parsing before any time arithmetic.
     */
    private String expiresInX;
    private CmdBean cmdTokenDTO;

    public String getAccessToken() { return accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public String getExpiresInX() { return expiresInX; }
    public CmdBean getCmdTokenDTO() { return cmdTokenDTO; }
}
