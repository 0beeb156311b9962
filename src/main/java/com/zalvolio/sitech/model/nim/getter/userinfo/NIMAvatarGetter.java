/*
 * Looks up a user's avatar and level, first from the NIM SDK's local user info and, when that
 * returns null, from the server. The level comes from parsing the user's extension string into
 * IMConvsInfoEx. The callback fires only when that parse yields a non-null result, so a caller may
 * get no answer at all.
 */
package com.zalvolio.sitech.model.nim.getter.userinfo;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.model.bean.IMConvsInfoEx;

import java.util.ArrayList;
import java.util.List;

public class NIMAvatarGetter {
    /**
     * When local info exists, the callback runs on the calling thread before this method returns.
     * Otherwise it can only run later, from the fetch callback.
     */
    public static void getUserAvatar(String account,OnAvatarAwarded onAvatarAwarded){
        NimUserInfo nimUserInfo = NIMSDK.getUserService().getUserInfo(account);
        if(nimUserInfo == null){
            getNetworkAvatar(account,onAvatarAwarded);
        } else {
            IMConvsInfoEx IMConvsInfoEx = com.zalvolio.sitech.model.bean.IMConvsInfoEx.getFromStr(nimUserInfo.getExtension());
            if(IMConvsInfoEx != null){
                onAvatarAwarded.onAwarded(nimUserInfo.getAvatar(),IMConvsInfoEx.getUserLevel());
            }

        }
    }

    /**
     * Wraps the single account in a list because fetchUserInfo takes a batch. Only the first
     * result is used.
     */
    private static void getNetworkAvatar(String account,OnAvatarAwarded onAvatarAwarded){
        List<String> accounts = new ArrayList<>();
        accounts.add(account);
        NIMSDK.getUserService().fetchUserInfo(accounts)
                .setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<NimUserInfo> user) {
                        //获取用户信息成功
                        if(user != null && user.size() > 0){
                            NimUserInfo nimUserInfo = user.get(0);
                            IMConvsInfoEx IMConvsInfoEx = com.zalvolio.sitech.model.bean.IMConvsInfoEx.getFromStr(nimUserInfo.getExtension());
                            if(IMConvsInfoEx != null){
                                onAvatarAwarded.onAwarded(nimUserInfo.getAvatar(),IMConvsInfoEx.getUserLevel());
                            }
                        }

                    }

                    // Neither onFailed nor onException invokes onAwarded, so the caller gets no
                    // signal when the fetch fails or throws.
                    @Override
                    public void onFailed(int code) {
                        //失败
                    }

                    @Override
                    public void onException(Throwable exception) {
                        //错误
                    }
                });
    }


    /**
     * Callback receiving the avatar from NimUserInfo and the level parsed from its extension. It
     * is invoked at most once per getUserAvatar call.
     */
    public interface OnAvatarAwarded{
        /**
         * 头像链接获取回调
         * @param avatar
         */
        void onAwarded(String avatar,String userLevel);
    }
}
