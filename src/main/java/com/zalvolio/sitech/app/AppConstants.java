package com.zalvolio.sitech.app;

import android.os.Environment;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.BbsFragment;
import com.zalvolio.sitech.fragment.BuyCarFragment;
import com.zalvolio.sitech.fragment.CarControlFragment;
import com.zalvolio.sitech.fragment.MallFragment;
import com.zalvolio.sitech.fragment.MemberFragment;
import com.zalvolio.sitech.fragment.ServiceFragment;
import com.zalvolio.sitech.util.BbsConstants;

import java.io.File;

/**
 * App-wide constants: the main tabs, the forum tabs and the cache and storage paths.
 */
public class AppConstants {

    /**
     * Main tabs, read with the same index. "buycar_tip" (0) and "home" (1) are never shown together;
     * "pageIndex" 4 opens the mall.
     */
    public static final String[] TAB_TAGS = {"buycar_tip", "home", "bbs", "service", "mall", "member"};
    public static final String[] TAB_TITLES = {"购车", "爱车", "社区", "服务", "商城", "我的"};
    public static final Class[] TAB_CLASSES = {BuyCarFragment.class, CarControlFragment.class,
            BbsFragment.class, ServiceFragment.class, MallFragment.class, MemberFragment.class};
    public static final int[] TAB_ICONS = {R.drawable.main_tab_buycar, R.drawable.main_tab_home,
            R.drawable.main_tab_bbs, R.drawable.main_tab_service, R.drawable.main_tab_mall,
            R.drawable.main_tab_member};

    /** Forum tabs; members get the extra "member" tab. */
    public static final String[] BBS_TAB_TYPES = {"recommend-2", "follow", "new", "act"};
    public static final String[] BBS_TAB_TITLES = {"推荐", "关注", "最新", "活动"};
    public static final String[] BBS_MEMBER_TAB_TYPES = {"recommend-2", "member", "follow", "new", "act"};
    public static final String[] BBS_MEMBER_TAB_TITLES = {"推荐", "会员", "关注", "最新", "活动"};
    /** The forum tab selected first, and the type the lists compare with to know they show it. */
    public static final String BBS_DEFAULT_TAB_TYPE = "recommend-2";
    public static final String DEFAULT_TAB = BBS_DEFAULT_TAB_TYPE;
    public static final String DEFAULT_TAB_TYPE = BBS_DEFAULT_TAB_TYPE;
    public static final String TYPE_SI_CHE_TAB = BBS_DEFAULT_TAB_TYPE;
    public static final String TAB_TYPE_RECOMMEND = BBS_DEFAULT_TAB_TYPE;
    public static final String BBS_CACHE_FILENAME = BBS_DEFAULT_TAB_TYPE;
    public static final String TRIP_TYPE = BBS_DEFAULT_TAB_TYPE;
    /** BBSFriendMessageEvent type: a friend was picked. */
    public static final int BBS_FRIEND_SELECT = BbsConstants.TYPE_AT_FRIEND;

    /** System message types shown in the message box: notices, car, forum, activities. */
    public static final int[] SYSTEM_MSG_TYPES = {5, 3, 10, 4};

    /** Per-user folders: prefix + user id (or "temp") + suffix. */
    private static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "com.zalvolio.sitech" + File.separator;
    public static final String USER_CACHE_PREFIX = APP_DIR + "bbsCache" + File.separator;
    public static final String USER_CACHE_SUFFIX = File.separator;
    public static final String CACHE_ROOT_DIR = APP_DIR + "imCache" + File.separator;
    public static final String CACHE_SUB_DIR = File.separator;
    public static final String STORAGE_ROOT_PATH = APP_DIR + "nim" + File.separator;
    public static final String STORAGE_SUFFIX = File.separator;
}
