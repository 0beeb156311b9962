package provider;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * Supplies user display names and profiles to the IM kit (ImLogRegistry).
 */
public interface UserNameProvider {

    String getShowName(String account);

    UserInfo getUserInfo(String account);
}
