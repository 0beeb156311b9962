// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMStandIn;

public class AuthService {
    /** Fails with 302 when the account or token is empty or not the one the server knows. */
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        return NIMStandIn.login(info) ? NIMStandIn.done(info) : NIMStandIn.failed(302);
    }

    public void logout() {
        NIMStandIn.logout();
    }
}
