/*
 * Gathers user-related helpers: reading an asset file as text, mapping tag strings and packed
 * member levels to drawable ids, reading the app's version, checking whether the stored user's
 * profile is complete, and holding an industry string. The only shared state is the static
 * userIndustry, written by setUserIndustry and read by getUserIndustry; it starts as "" and
 * nothing here persists it. isProfileComplete reads the current user from UserInfoStore on every
 * call.
 */
package com.zalvolio.sitech.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.UserBeanV1;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import app.session.UserInfoStore;
import common.StringUtils;

public class UserInfoUtils {

    private static String userIndustry = "";

    public static String readAssetText(Context context, String name) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(name)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    // Lines are appended with no separator, so line breaks are lost; on any
                    // failure the text read so far, possibly empty, is returned.
                    stringBuilder.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 获取类型图标
     */
    public static int getTagIcon(String type) {
        // Unknown or null types give 0, since equals on the literal accepts null.
        int res = 0;
        if ("special".equals(type)) {
            res = R.drawable.head_tag_special;
        } else if ("vip".equals(type)) {
            res = R.drawable.head_tag_vip;
        } else if ("official".equals(type)) {
            res = R.drawable.head_tag_official;
        }
        return res;
    }

    public static MemberBadge buildMemberBadge(int level) {
        // Bits 4 to 7 select the member type and bits 0 to 3 the degree; higher bits are ignored.
        // For 0x13 the type is 1 and the degree 3, giving the president3 drawables; 0x25 gives
        // type 2, where the degree is not used.
        int memberType = (level & 0xf0) >> 4;
        int memberDegree = level & 0xf;
        // A combination with no matching case returns a badge whose two ids are still 0.
        MemberBadge b = new MemberBadge();
        switch (memberType) {
            case 1:
                switch (memberDegree) {
                    case 1:
                        b.setCornerMarker(R.drawable.head_tag_president1);
                        b.setLevelMarker(R.drawable.level_president1);
                        break;
                    case 2:
                        b.setCornerMarker(R.drawable.head_tag_president2);
                        b.setLevelMarker(R.drawable.level_president2);
                        break;
                    case 3:
                        b.setCornerMarker(R.drawable.head_tag_president3);
                        b.setLevelMarker(R.drawable.level_president3);
                        break;
                    case 4:
                        b.setCornerMarker(R.drawable.head_tag_president4);
                        b.setLevelMarker(R.drawable.level_president4);
                        break;
                }
                break;
            case 2:
                b.setCornerMarker(R.drawable.head_tag_member1);
                b.setLevelMarker(R.drawable.level_member);
                break;
        }

        return b;
    }

    /**
     * Holds two drawable resource ids; 0 means the id was never set.
     */
    public static class MemberBadge {
        int cornerMarker;
        int levelMarker;

        public int getCornerMarker() {
            return cornerMarker;
        }

        public int getLevelMarker() {
            return levelMarker;
        }

        public void setCornerMarker(int cornerMarker) {
            this.cornerMarker = cornerMarker;
        }

        public void setLevelMarker(int levelMarker) {
            this.levelMarker = levelMarker;
        }
    }


    public static String getUserIndustry() {
        return userIndustry;
    }

    public static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // Any failure, such as the package not being found, returns "" here and 0 in
            // getVersionCode.
            return packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @return 完善个人资料返回true
     */
    public static boolean isProfileComplete() {
        // Checks run in order and the first gap returns false: a user that cannot be read or is
        // null, an avatar that is empty or ends with "user-bg.png", a nickname that is empty or 11
        // characters long and contains "****", then an empty introduction, gender, birth date (or
        // "0"), city description, job or education.
        UserBeanV1 user = null;
        try {
            user = UserInfoStore.getInstance().getUser();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (user == null) {
            return false;
        } else if (StringUtils.isEmpty(user.getAvatarUrl()) ||
                user.getAvatarUrl().endsWith("user-bg.png")
                || StringUtils.isEmpty(user.getNickName()) ||
                (user.getNickName().length() == 11 && user.getNickName().contains("****"))
                ) {
            return false;
        } else if (StringUtils.isEmpty(user.getIntroduction())) {
            return false;
        } else if (StringUtils.isEmpty(user.getGender())) {
            return false;
        } else if (StringUtils.isEmpty(user.getDateBirth()) || "0".equals(user.getDateBirth())) {
            return false;
        } else if (StringUtils.isEmpty(user.getAddressCityDesc())) {
            return false;
        } else if (StringUtils.isEmpty(user.getJob())) {
            return false;
        } else if (StringUtils.isEmpty(user.getEducation())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 设置用户行业
     */
    public static void setUserIndustry(String industry) {
        UserInfoUtils.userIndustry = industry;
    }
}
