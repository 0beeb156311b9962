/*
 * Keeps the current user in memory and persists it to preferences as Base64-encoded JSON under a
 * fixed key. getUser loads that entry lazily on first access, while saveUser and updateUserInfo
 * write it back, but only when the user carries an access token. logout blanks the tokens, drops
 * the car info and removes the stored entry. Friend member info, relation id and referral code
 * live only in memory and are never persisted here.
 */
package app.session;

import android.util.Base64;

import cn.talririx.library.common.base.XTBaseApplication;

import app.carcontrol.CarInfoManager;
import im.session.ImSessionHolder;
import com.zalvolio.sitech.model.bean.CmdBean;
import com.zalvolio.sitech.model.bean.FriendByCarMemberInfoBean;
import com.zalvolio.sitech.model.bean.UserBeanV1;
import com.zalvolio.sitech.util.GsonUtils;
import app.util2.Logger2;
import common.PreferenceHelper;
import common.StringUtils;

public class UserInfoStore {

    private UserBeanV1 user = null;
    private boolean initialized = false;
    private FriendByCarMemberInfoBean.FriendMemberInfo friendMemberInfo = null;
    /**
     * Starts as an empty string rather than null, so callers can read it before setRelationId is
     * called.
     */
    private String relationId = "";
    // 推荐码
    private String referralCode = "";


    public static UserInfoStore getInstance() {
        return UserInfoStoreHolder.instance;
    }

    private void removeStoredValue() {
        PreferenceHelper.remove(XTBaseApplication.getInstance().getApplicationContext(), "21D23644BAA10E1EBA75FDD29E179288");
    }

    public FriendByCarMemberInfoBean.FriendMemberInfo getFriendMemberInfo() {
        return friendMemberInfo;
    }

    /**
     * If an entry exists under "UserInfo", its still-encoded value is copied to the fixed key and
     * the old entry is removed, so this move happens at most once. In both branches the Base64
     * text is decoded back into the JSON string.
     */
    public String loadStoredUserInfo() {
        String key = "21D23644BAA10E1EBA75FDD29E179288";
        if (PreferenceHelper.contains(XTBaseApplication.getInstance().getApplicationContext(), "UserInfo")) {
            String userinfo = PreferenceHelper.get(XTBaseApplication.getInstance().getApplicationContext(), "UserInfo");
            PreferenceHelper.remove(XTBaseApplication.getInstance().getApplicationContext(), "UserInfo");
            storeValue(key, userinfo);
            return new String(Base64.decode(userinfo, Base64.DEFAULT));
        }
        String userInfo = PreferenceHelper.get(XTBaseApplication.getInstance().getApplicationContext(), key);
        return new String(Base64.decode(userInfo, Base64.DEFAULT));
    }

    /**
     * Returns the cached user, or one parsed from preferences, or else a new empty UserBeanV1, so
     * a successful call never returns null.
     */
    public UserBeanV1 getUser() {
        if (user == null) {
            user = GsonUtils.fromJson(loadStoredUserInfo(), UserBeanV1.class);
        }
        if (user == null) {
            user = new UserBeanV1();
        }
        return user;
    }

    /**
     * Falls back to "temp" when the user has no id, for example after logout has replaced the user
     * with an empty one.
     */
    public String getUserId() {
        String uid = getUser().getUserId();
        if (StringUtils.isEmpty(uid)) {
            uid = "temp";
        }
        return uid;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getRelationId() {
        return relationId;
    }

    /**
     * Reads only the cached field and never calls getUser, so until something loads or parses a
     * user this returns "" and isLoggedIn reports false, even if preferences hold a token.
     */
    public String getAccessToken() {
        if (user == null || user.getCredential() == null || StringUtils.isEmpty(user.getCredential().getAccessToken())) {
            return "";
        }
        return user.getCredential().getAccessToken();
    }

    public boolean isLoggedIn() {
        return !StringUtils.isEmpty(getAccessToken());
    }

    /**
     * Any exception while reading the car's control id is logged and reported as false.
     */
    public boolean hasControlId() {
        boolean isHasControlId = false;
        try {
            isHasControlId = !StringUtils.isEmpty(CarInfoManager.getInstance().getCarInfo().getControlId());
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return isHasControlId;
    }

    /**
     * The token and command token are blanked on the existing object first, which also affects any
     * code still holding that reference. The cache is then swapped for an empty user, so
     * isLoggedIn turns false.
     */
    public void logout() {
        try {
            CarInfoManager.getInstance().setCarInfo(null);
            if (null != user && null != user.getCredential()) {
                user.getCredential().setAccessToken("");
                user.getCredential().setCmdTokenDTO(new CmdBean("", ""));
            }

            user = new UserBeanV1();
            removeStoredValue();
            ImSessionHolder.setAccount("");
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public void saveCurrentUser() {
        saveUser(getUser());
    }

    /**
     * A null argument is ignored. Otherwise the user is always cached, but it is written to
     * preferences only if its own access token is non-empty, because isLoggedIn reads the field
     * assigned just above.
     */
    public void saveUser(UserBeanV1 user) {
        if (user == null)
            return;
        this.user = user;
        if (isLoggedIn()) {
            try {
                String userInfo = GsonUtils.toJson(user);
                String key = "21D23644BAA10E1EBA75FDD29E179288";
                userInfo = Base64.encodeToString(userInfo.getBytes(), Base64.DEFAULT);
                storeValue(key, userInfo);
            } catch (Exception e) {
                Logger2.logError(e);
            }
        }
    }

    /**
     * If the parsed JSON has no access token, the in-memory user is replaced but nothing is
     * persisted.
     */
    public void updateUserInfo(String userInfo) {
        try {
            parseUserInfo(userInfo);
            saveCurrentUser();
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public void setFriendMemberInfo(FriendByCarMemberInfoBean.FriendMemberInfo friendMemberInfo) {
        this.friendMemberInfo = friendMemberInfo;
    }

    /**
     * If parsing throws, the previous cached user is kept. If parsing yields null, or the cache
     * was empty, the cache becomes a new empty UserBeanV1.
     */
    public void parseUserInfo(String userinfo) {
        try {
            user = GsonUtils.fromJson(userinfo, UserBeanV1.class);
        } catch (Exception e) {
            Logger2.logError(e);
        }
        if (user == null) {
            user = new UserBeanV1();
        }
    }

    public void setReferralCode(String userReferralCode) {
        referralCode = userReferralCode;
    }

    public void setRelationId(String userRelationID){
        relationId = userRelationID;
    }

    /**
     * Writes the value exactly as given; callers that expect loadStoredUserInfo to read it must
     * pass Base64 text.
     */
    public void storeValue(String key, String value) {
        PreferenceHelper.put(XTBaseApplication.getInstance().getApplicationContext(), key, value);
    }

    private UserInfoStore() {
    }

    private static class UserInfoStoreHolder {
        private final static UserInfoStore instance = new UserInfoStore();
    }
}
