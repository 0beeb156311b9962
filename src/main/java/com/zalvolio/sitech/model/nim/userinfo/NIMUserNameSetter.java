/*
 * Sets a friend's alias by updating its fields through FriendService, with the SDK result
 * delivered to the caller's RequestCallback.
 */
package com.zalvolio.sitech.model.nim.userinfo;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.HashMap;
import java.util.Map;

public class NIMUserNameSetter {

    public static void setUserAlias(String yxAccount, String newName, RequestCallback<Void> callback) {
        // 把alias告诉sdk
        Friend friend = NIMSDK.getFriendService().getFriendByAccount(yxAccount);
        Map<FriendFieldEnum, Object> valueMap = new HashMap<>();
        valueMap.put(FriendFieldEnum.ALIAS, newName);
        //扩展字段设定需要先获取原来的好友扩展字段,避免覆盖别的字段的扩展字段,这步如果不先调用的话，以前的扩展字段会丢失
        if (friend.getExtension() != null) {
            valueMap.put(FriendFieldEnum.EXTENSION, friend.getExtension());
        }
        NIMClient.getService(FriendService.class).updateFriendFields(yxAccount, valueMap)
                .setCallback(callback);
    }
}
