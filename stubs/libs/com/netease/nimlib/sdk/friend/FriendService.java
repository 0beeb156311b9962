// Stand-in for the NIM SDK (com.netease.nimlib): in-process; what the app's backend gives the IM server is asked of it (NIMStandIn).
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Friends are made on the server side (the backend's friendships, NIMStandIn.addFriend); here they
 * are read, as the server has them now, named and blacklisted.
 */
public class FriendService {
    public Friend getFriendByAccount(String account) {
        if (account == null) {
            return null;
        }
        NIMStandIn.syncFriends();
        return NIMStandIn.FRIENDS.get(account);
    }

    public List<Friend> getFriends() {
        NIMStandIn.syncFriends();
        return new ArrayList<>(NIMStandIn.FRIENDS.values());
    }

    public boolean isMyFriend(String account) {
        return getFriendByAccount(account) != null;
    }

    @SuppressWarnings("unchecked")
    public InvocationFuture<Void> updateFriendFields(String account, Map<FriendFieldEnum, Object> fields) {
        Friend friend = getFriendByAccount(account);
        if (friend == null) {
            return NIMStandIn.failed(404);
        }
        if (fields.containsKey(FriendFieldEnum.ALIAS)) {
            friend.setAlias((String) fields.get(FriendFieldEnum.ALIAS));
        }
        if (fields.containsKey(FriendFieldEnum.EXTENSION)) {
            friend.setExtension((Map<String, Object>) fields.get(FriendFieldEnum.EXTENSION));
        }
        return NIMStandIn.done(null);
    }

    public InvocationFuture<Void> addToBlackList(String account) {
        NIMStandIn.BLACKLIST.add(account);
        return NIMStandIn.done(null);
    }

    public InvocationFuture<Void> removeFromBlackList(String account) {
        NIMStandIn.BLACKLIST.remove(account);
        return NIMStandIn.done(null);
    }

    public boolean isInBlackList(String account) {
        return NIMStandIn.BLACKLIST.contains(account);
    }
}
