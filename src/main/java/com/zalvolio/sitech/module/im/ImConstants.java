/*
 * Shared string keys and integer codes for the IM module: an account prefix, type tags for group
 * and friend operations, keys for QR codes and member info, and two sets of small integer codes.
 */
package com.zalvolio.sitech.module.im;

public class ImConstants {
    public static final String ACCOUNT_PREFIX = "sitech_";

    public static final String TYPE_CREATE_GROUP = "type_create_group";
    public static final String TYPE_CREATE_GROUP_VIDEO_CHAT = "type_create_group_video_chat";
    public static final String TYPE_GROUP_NAME_CHANGED = "type_group_name_changed";
    public static final String TYPE_GROUP_MEMBER_ADD = "type_group_member_add";
    public static final String TYPE_GROUP_MEMBER_DEL = "type_group_member_del";
    public static final String TYPE_FRIEND = "type_friend";
    public static final String GROUP_QR_CODE = "groupQrCode";
    public static final String MY_QR_CODE = "myQrCode";

    public static final String MEMBER_INFO = "memberInfo";


    /**
     * MODE values are 1 and 2, and STATE values are 1 to 4. Within each set the values are
     * distinct, so comparing with == tells them apart.
     */
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;

    public static final int STATE_FIRST = 1;
    public static final int STATE_SECOND = 2;
    public static final int STATE_THIRD = 3;
    public static final int STATE_FOURTH = 4;
}
