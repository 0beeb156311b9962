// Stand-in for the NIM SDK (com.netease.nimlib): in-process; what the app's backend gives the IM server is asked of it (NIMStandIn).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserService {
    public NimUserInfo getUserInfo(String account) {
        return NIMStandIn.user(account);
    }

    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> result = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo user = getUserInfo(account);
            if (user != null) {
                result.add(user);
            }
        }
        return result;
    }

    /** The server's cards of the accounts asked for, kept here; the known ones of them. */
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        NIMStandIn.fetchUsers(accounts);
        return NIMStandIn.done(getUserInfoList(accounts));
    }

    /** Changes the logged-in account's own info; fails with 408 when not logged in. */
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        NimUserInfo me = getUserInfo(NIMStandIn.account());
        if (me == null) {
            return NIMStandIn.failed(408);
        }
        if (fields.containsKey(UserInfoFieldEnum.EXTEND)) {
            Object value = fields.get(UserInfoFieldEnum.EXTEND);
            me.setExtension(value == null ? null : value.toString());
        }
        NIMStandIn.fire(NIMStandIn.USER, NIMStandIn.list(me));
        return NIMStandIn.done(null);
    }
}
