/*
 * Looks up a NIM user's profile, first from the SDK user service and, when that returns null, by a
 * network fetch of that one account. getUserInfo reports the profile alone, while getUserAndExInfo
 * also parses the profile extension into IMConvsInfoEx and fails when that parse returns null.
 * Both public methods share getNetworkUserInfo, which takes the listener as Object and picks the
 * callback by instanceof. A local hit calls back synchronously before the method returns, while a
 * miss calls back later from the SDK's RequestCallback.
 */
package com.zalvolio.sitech.model.nim.userinfo;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.model.bean.IMConvsInfoEx;

import java.util.ArrayList;
import java.util.List;

public class NIMUserInfoGetter {

    public static void getUserInfo(String yxAccount, OnUserInfoAwarded onUserInfoAwarded) {
        // A null here sends the lookup to the network fetch instead of failing.
        NimUserInfo userInfo = NIMSDK.getUserService().getUserInfo(yxAccount);
        if (userInfo == null) {
            getNetworkUserInfo(yxAccount, onUserInfoAwarded);
        } else {
            onUserInfoAwarded.onAwarded(userInfo);
        }
    }

    public static void getUserAndExInfo(String yxAccount, OnUserAndExInfoAwarded onUserAndExInfoAwarded) {
        NimUserInfo userInfo = NIMSDK.getUserService().getUserInfo(yxAccount);
        if (userInfo == null) {
            getNetworkUserInfo(yxAccount, onUserAndExInfoAwarded);
        } else {
            // Example: a profile whose extension does not parse gives null here, so onFailed is
            // called even though the profile itself was found.
            IMConvsInfoEx info = IMConvsInfoEx.getFromStr(userInfo.getExtension());
            if (info != null) {
                onUserAndExInfoAwarded.onAwarded(userInfo, info);
            } else {
                onUserAndExInfoAwarded.onFailed();
            }
        }
    }

    /**
     * checkInterface must implement one of the two listener interfaces. An object that implements
     * neither gets no callback at all, and one that implements both is treated as
     * OnUserInfoAwarded.
     */
    private static void getNetworkUserInfo(String userId, Object checkInterface) {
        List<String> accounts = new ArrayList<>();
        accounts.add(userId);
        NIMSDK
                .getUserService()
                .fetchUserInfo(accounts)
                .setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<NimUserInfo> param) {
                        // A null or empty result list goes to onFailed. Otherwise only the first
                        // entry is used, matching the single account requested.
                        if (param != null && param.size() > 0) {
                            NimUserInfo userInfo = param.get(0);
                            if (userInfo == null) {
                                if (checkInterface instanceof OnUserInfoAwarded) {
                                    ((OnUserInfoAwarded) checkInterface).onFailed();
                                } else if (checkInterface instanceof OnUserAndExInfoAwarded) {
                                    ((OnUserAndExInfoAwarded) checkInterface).onFailed();
                                }
                                return;
                            }
                            if (checkInterface instanceof OnUserInfoAwarded) {
                                ((OnUserInfoAwarded) checkInterface).onAwarded(userInfo);
                            } else if (checkInterface instanceof OnUserAndExInfoAwarded) {
                                // The extension is parsed here again because the network path does
                                // not pass through getUserAndExInfo's own parse.
                                IMConvsInfoEx info = IMConvsInfoEx.getFromStr(userInfo.getExtension());
                                if (info != null) {
                                    ((OnUserAndExInfoAwarded) checkInterface).onAwarded(userInfo, info);

                                } else {
                                    ((OnUserAndExInfoAwarded) checkInterface).onFailed();
                                }
                            }
                        } else {
                            if (checkInterface instanceof OnUserInfoAwarded) {
                                ((OnUserInfoAwarded) checkInterface).onFailed();
                            } else if (checkInterface instanceof OnUserAndExInfoAwarded) {
                                ((OnUserAndExInfoAwarded) checkInterface).onFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        if (checkInterface instanceof OnUserInfoAwarded) {
                            ((OnUserInfoAwarded) checkInterface).onFailed();
                        } else if (checkInterface instanceof OnUserAndExInfoAwarded) {
                            ((OnUserAndExInfoAwarded) checkInterface).onFailed();
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        if (checkInterface instanceof OnUserInfoAwarded) {
                            ((OnUserInfoAwarded) checkInterface).onFailed();
                        } else if (checkInterface instanceof OnUserAndExInfoAwarded) {
                            ((OnUserAndExInfoAwarded) checkInterface).onFailed();
                        }
                    }
                });
    }

    public interface OnUserInfoAwarded {
        void onAwarded(NimUserInfo userInfo);

        void onFailed();
    }

    public interface OnUserAndExInfoAwarded {
        void onAwarded(NimUserInfo userInfo, IMConvsInfoEx convsInfoEx);

        void onFailed();
    }
}
