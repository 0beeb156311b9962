/*
 * Defines only public string constants and no behavior; each value is a literal, so any code using
 * a field gets exactly that sequence of characters, with case, spaces and underscores all
 * counting. Two styles appear. The first is lowercase paths whose levels are joined by underscores
 * and whose words within a level are split by spaces, such as "service station_sendcar" (level
 * "service station", action "sendcar"). The second is single camelCase tokens such as "tipId" or
 * "vin". Because each field is a compile-time constant set by a literal, the compiler copies its
 * value into every class that references it, so a changed value only takes effect in callers after
 * they are recompiled.
 */
package analytics.events;

public class EventNames {

    /**
     * The three service-station values share the prefix "service station_" and differ only in the
     * action after it: sendcar, phone, and navigate at the end of the list.
     */
    public static final String SERVICE_STATION_SENDCAR = "service station_sendcar";
    public static final String SERVICE_STATION_PHONE = "service station_phone";
    public static final String DELIVER_FRIENDS_SELECT_PLATFORM = "deliver friends_select platform";
    public static final String CHARGING = "charging";
    public static final String RESCUE_PHONE = "rescue_phone";
    /**
     * These two values start with a capital letter, unlike most others here; string comparison is
     * case-sensitive, so "Integral" and "integral" would be different values.
     */
    public static final String ELECTRIC_COIN = "Electric coin";
    public static final String INTEGRAL = "Integral";
    public static final String COMPLAINT_FEEDBACK_SUBMIT = "complaint_feedback_submit";
    public static final String COMPLAINT_SELECT_APPEND = "complaint_select complaint_append";
    public static final String COMPLAINT_SELECT_REPLY = "complaint_select complaint_reply";
    public static final String COMPLAINT_SELECT_SOLVE = "complaint_select complaint_solve";
    public static final String COMPLAINT_QA = "conplaint_QA";
    public static final String ORDER_FORM = "Order form";
    public static final String SERVICE_PHONE = "service_phone";
    public static final String SETTING_ACCOUNT_REALNAME_IDENTIFICATION = "setting_account_realname identification";
    /**
     * This pair differs only in its last level, "own oldphone" versus "no oldphone".
     */
    public static final String SETTING_ACCOUNT_ALTER_PHONE_OWN_OLDPHONE = "setting_account_alter phone_own oldphone";
    public static final String SETTING_ACCOUNT_ALTER_PHONE_NO_OLDPHONE = "setting_account_alter phone_no oldphone";
    public static final String SETTING_ACCOUNT_MAILBOX = "setting_account_mailbox";
    public static final String SETTING_ACCOUNT_MAILBOX_ALTER = "setting_account_mailbox_alter";
    public static final String SETTING_ACCOUNT_ALTER_SECRET = "setting_account_altersecret";
    public static final String SETTING_ACCOUNT_FREE_SECRET = "setting_account_freesecret";
    public static final String CAR_CONTROL_SECRET_ALTER_NUMBER_SECRET = "Car control secret_alter number secret";
    /**
     * Open and close share the "face detection_" prefix; lock and unlock further down form a
     * similar pair but are bare single words.
     */
    public static final String FACE_DETECTION_OPEN = "face detection_open";
    public static final String FACE_DETECTION_CLOSE = "face detection_close";
    /**
     * Unlike the paths around it, this and the other camelCase values (topicId, friendId,
     * isBluetooth, keyword, vin, siteName, friendMobile, textType) are single tokens without
     * underscores or spaces.
     */
    public static final String TIP_ID = "tipId";
    public static final String TOPIC_ID = "topicId";
    public static final String FORUM_GLANCE = "forum_glance";
    public static final String FRIEND_ID = "friendId";
    public static final String FORUM_SHARE_WX = "forum_share_wx";
    public static final String IS_BLUETOOTH = "isBluetooth";
    public static final String FORUM_SHARE_MOMENTS = "forum_share_moments";
    public static final String KEYWORD = "keyword";
    public static final String FORUM_SHARE_BLOG = "forum_share_blog";
    public static final String VIN = "vin";
    public static final String SEARCH_INPUT_TEXT = "search_input text_search";
    public static final String SITE_NAME = "siteName";
    public static final String SEARCH_SELECT_TEXT = "search_select text_search";
    public static final String FRIEND_MOBILE = "friendMobile";
    public static final String ADD_FORUM_TOPIC_INPUT = "add forum_select topic_input topic";
    public static final String TEXT_TYPE = "textType";
    public static final String ADD_FORUM_TOPIC_SELECT = "add forum_select topic_topic select";
    public static final String FORUM_BBS_PUBLISH = "forum_bbs_publish";
    public static final String DISCOVER_FOLLOW_FRIENDS = "discover_follow friends";
    public static final String FORUM_FOLLOW_FRIENDS = "forum_follow friends";
    public static final String SCAN_FOLLOW = "scan_follow";
    public static final String FORUM_COLLECT = "forum_collect";
    public static final String DISCOVER_LIKE = "discover_like";
    public static final String FORUM_LIKE = "forum_like";
    public static final String FRIENDS_FOLLOW = "friends_follow";
    public static final String ADD_FRIENDS_ADDRESS_FOLLOW = "add friends_address_follow";
    public static final String ADD_FRIENDS_ADDRESS_INVITE_SEND = "add friends_address_invite_send";
    public static final String SELECT_FRIENDS_CONTENT_SEND = "select friends_content_send";
    public static final String FOUND_GROUP_SELECT_FRIENDS_DETERMINE = "found group_select friends_determine";
    public static final String UPDATE_CAR_CONDITION = "update_car condition";
    public static final String UNLOCK = "unlock";
    public static final String LOCK = "lock";
    public static final String FANS_FOLLOW = "fans_follow";
    public static final String TRAIL = "trail";
    public static final String SERVICE_STATION_NAVIGATE = "service station_navigate";

}
