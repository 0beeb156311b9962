// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class UserServiceObserve {
    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        NIMStandIn.observe(NIMStandIn.USER, observer, register);
    }
}
