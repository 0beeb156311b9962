/*
 * Derives display data from a server-delivered BBSActBean. It parses activityInfoApp into
 * ActDetailInfoList blocks to build content lists, picture lists or joined text. It also computes
 * one ActStatus code from the audit state, the server's systemTime and the sign-up fields. Every
 * method is static and keeps no state; each parsing method makes its own Gson and parses the
 * string again, so nothing is cached between calls. Status is decided in a fixed order: audit
 * state, then activity time, then whether sign-up exists, then the user's own sign-up, then the
 * sign-up window and capacity.
 */
package com.zalvolio.sitech.model.bean.act.actbean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.model.bean.PicBean;
import com.zalvolio.sitech.model.bean.act.ActContentBean;
import com.zalvolio.sitech.model.bean.act.ActDetailInfoList;
import com.zalvolio.sitech.model.bean.act.BBSActTypes;

import java.util.ArrayList;

import common.StringUtils;

public class ActBeanOperator {

    /**
     * 判断当前系统时间处于活动时间段的位置
     *
     * @return <0:活动未开始，=0:正在活动当中，>0:活动已结束
     */
    private static int compareActTime(BBSActBean activityBean) {
        // Only the start time is compared with systemTime. The end is taken from the isSunEnd
        // flag, not from activityEndTime, so an activity past its end time still counts as running
        // until isSunEnd is nonzero.
        int timeCompare = 0;
        if (activityBean.getSystemTime() < activityBean.getActivityBeginTime()) {
            timeCompare = -1;
        } else {
            if (!intToBoolean(activityBean.getIsSunEnd())) {
                timeCompare = 0;
            } else {
                timeCompare = 1;
            }
        }
        return timeCompare;
    }

    /**
     * 判断当前系统时间处于报名时间段的位置
     *
     * @return <0:报名未开始，=0:报名中，>0:报名已结束
     */
    public static int compareEntryTime(BBSActBean activityBean) {
        int timeCompare = 0;
        // Both edges of the window are inclusive. For example, with begin 100 and end 200, a
        // systemTime of 99 gives -1, 100 through 200 give 0, and 201 gives 1.
        if (activityBean.getSystemTime() < activityBean.getActivitySignBeginTime()) {
            timeCompare = -1;
        } else if (activityBean.getSystemTime() > activityBean.getActivitySignEndTime()) {
            timeCompare = 1;
        } else {
            timeCompare = 0;
        }
        return timeCompare;
    }

    public static ArrayList<ActContentBean> getActContents(BBSActBean activityBean) {
        // Gson returns null for a null or empty activityInfoApp, which is why list is checked
        // before the loop. Malformed JSON throws JsonSyntaxException to the caller.
        Gson gson = new Gson();
        ArrayList<ActDetailInfoList> list =
                gson.fromJson(activityBean.getActivityInfoApp(),
                        new TypeToken<ArrayList<ActDetailInfoList>>() {
                        }.getType());
        ArrayList<ActContentBean> contents = new ArrayList<>();
        if (list == null) {
            return contents;
        }
        // Each block adds its text first and then its pictures, so block order is kept. For blocks
        // [A with two pictures, B] the result is A, picture, picture, B. A block with empty text
        // and no files adds nothing.
        for (ActDetailInfoList actDetailInfoList : list) {
            if (StringUtils.isNotEmpty(actDetailInfoList.getDetailStr())) {
                contents.add(new ActContentBean(actDetailInfoList.getDetailStr(),
                        BBSActTypes.ActContentTypes.TYPE_ACT_CONTENT_TEXT));
            }
            if (actDetailInfoList.getFileList() != null) {
                for (PicBean picBean : actDetailInfoList.getFileList()) {
                    contents.add(new ActContentBean(picBean.getFileUrl(),
                            BBSActTypes.ActContentTypes.TYPE_ACT_CONTENT_IMAGE,
                            picBean.getFileType()));
                }
            }
        }
        return contents;
    }

    /**
     * 获取活动描述，标题为空时切换到描述内容
     */
    public static String getActDescription(BBSActBean activityBean) {
        // activityMessageInfo must be non-null here. A null or empty title falls back to the
        // message body, which can itself be null.
        if (StringUtils.isNotEmpty(activityBean.getActivityMessageInfo().getMessageTitle())) {
            return activityBean.getActivityMessageInfo().getMessageTitle();
        }
        return activityBean.getActivityMessageInfo().getMessageInfo();
    }

    /**
     * Uses the same parse as getActContents but collects only the pictures of each block, in
     * order, and drops the text.
     */
    public static ArrayList<PicBean> getActInfoImgs(BBSActBean activityBean) {
        Gson gson = new Gson();
        ArrayList<ActDetailInfoList> list =
                gson.fromJson(activityBean.getActivityInfoApp(),
                        new TypeToken<ArrayList<ActDetailInfoList>>() {
                        }.getType());
        ArrayList<PicBean> images = new ArrayList<>();
        if (list == null) {
            return images;
        }
        for (ActDetailInfoList actDetailInfoList : list) {
            if (actDetailInfoList.getFileList() != null) {
                images.addAll(actDetailInfoList.getFileList());
            }
        }
        return images;
    }

    /**
     * 获取长文本信息的方法
     */
    public static String getActInfoStr(BBSActBean activityBean) {
        ArrayList<String> strings = getActInfoStrs(activityBean);
        StringBuilder sb = new StringBuilder();
        // Puts a newline between entries and none after the last one. Entries a, b and c become
        // three lines; an empty list gives an empty string.
        for (int i = 0; i < strings.size(); i++) {
            sb.append(strings.get(i));
            if (i != strings.size() - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    private static ArrayList<String> getActInfoStrs(BBSActBean activityBean) {
        Gson gson = new Gson();
        ArrayList<ActDetailInfoList> list =
                gson.fromJson(activityBean.getActivityInfoApp(),
                        new TypeToken<ArrayList<ActDetailInfoList>>() {
                        }.getType());
        ArrayList<String> strings = new ArrayList<>();
        if (list == null) {
            return strings;
        }
        for (ActDetailInfoList actDetailInfoList : list) {
            // Unlike getActContents, every block adds an entry here, including blocks with empty
            // text.
            strings.add(actDetailInfoList.getDetailStr());
        }
        return strings;
    }

    /**
     * 根据服务器返回的相关信息计算出活动状态
     */
    public static int getActStatus(BBSActBean activityBean) {
        // 首先检查活动审核状态
        int status;
        // Example: auditStatus 1, systemTime before activityBeginTime, isSign 1, isUserSign 0,
        // systemTime inside the sign-up window, and signNum 5 against activitySignMax 10 gives
        // TYPE_ACT_ENTRY_ONGOING. With signNum 10 the result is TYPE_ACT_ENTRY_FULL instead.
        switch (activityBean.getAuditStatus()) {
            case BBSActTypes.AuditStatus.TYPE_ACT_AUDIT_FAILED:
                status = BBSActTypes.ActStatus.TYPE_ACT_AUDIT_FAILED;
                break;
            case BBSActTypes.AuditStatus.TYPE_ACT_AUDIT_ONGOING:
                status = BBSActTypes.ActStatus.TYPE_ACT_AUDIT_ONGOING;
                break;
            case BBSActTypes.AuditStatus.TYPE_ACT_AUDIT_SUCCESSED:
                // Once approved, a running activity gives a check-in status and a finished one
                // gives TYPE_ACT_FINISH. Only an activity that has not started goes on to the
                // sign-up checks.
                switch (compareActTime(activityBean)) {
                    case 0:
                        // 活动进行中
                        if (isCanSun(activityBean)) {
                            status = BBSActTypes.ActStatus.TYPE_ACT_SUN_ONGOING;
                        } else {
                            status = BBSActTypes.ActStatus.TYPE_ACT_SUN_CANNOT;
                        }
                        break;
                    case 1:
                        // 活动结束
                        status = BBSActTypes.ActStatus.TYPE_ACT_FINISH;
                        break;
                    case -1:
                        // 活动未开始
                        if (!intToBoolean(activityBean.getIsSign())) {
                            status = BBSActTypes.ActStatus.TYPE_ACT_INIT;
                            break;
                        }
                        // Reached only when sign-up exists. A user who has already signed up gets
                        // TYPE_ACT_ENTRY_SUCCESSED whatever the window or capacity, so the window
                        // and full checks below apply only to users not yet signed up.
                        boolean isUserSigned = intToBoolean(activityBean.getIsUserSign());
                        if (isUserSigned) {
                            status = BBSActTypes.ActStatus.TYPE_ACT_ENTRY_SUCCESSED;
                        } else {
                            switch (compareEntryTime(activityBean)) {
                                case -1:
                                    status = BBSActTypes.ActStatus.TYPE_ACT_ENTRY_INIT;
                                    break;
                                case 0:
                                    // Capacity matters only while the window is open; before it
                                    // opens or after it closes, the count is not looked at.
                                    if (getIsFull(activityBean)) {
                                        status = BBSActTypes.ActStatus.TYPE_ACT_ENTRY_FULL;
                                    } else {
                                        status = BBSActTypes.ActStatus.TYPE_ACT_ENTRY_ONGOING;
                                    }
                                    break;
                                case 1:
                                    status = BBSActTypes.ActStatus.TYPE_ACT_ENTRY_FINISH;
                                    break;
                                default:
                                    status = BBSActTypes.ActStatus.TYPE_ACT_INIT;
                                    break;
                            }
                        }
                        break;
                    default:
                        status = BBSActTypes.ActStatus.TYPE_ACT_INIT;
                        break;
                }
                break;
            default:
                status = BBSActTypes.ActStatus.TYPE_ACT_INIT;
                break;
        }
        return status;
    }

    private static boolean getIsFull(BBSActBean activityBean) {
        // Example: 20 of 20 is full and 19 of 20 is not. An activitySignMax of 0 makes any count
        // full.
        return activityBean.getSignNum() >= activityBean.getActivitySignMax();
    }

    /**
     * 判定用户在此次活动中是否有资格打卡：所有人可打卡或用户已报名
     *
     * @param activityBean 活动信息
     */
    private static boolean isCanSun(BBSActBean activityBean) {
        // Check-in is allowed when either flag is nonzero.
        boolean mIsAllSun = intToBoolean(activityBean.getIsAllSun());
        boolean mIsUserSign = intToBoolean(activityBean.getIsUserSign());
        if (mIsAllSun || mIsUserSign) {
            return true;
        }
        return false;
    }

    /**
     * Any nonzero value, including a negative one, counts as true.
     */
    private static boolean intToBoolean(int num) {
        boolean isTrue;
        if (num == 0) {
            isTrue = false;
        } else {
            isTrue = true;
        }
        return isTrue;
    }
}
