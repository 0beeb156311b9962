/*
 * Groups the int codes for activity state: audit codes delivered with an activity, the display
 * status that ActBeanOperator.getActStatus computes, and the kinds of detail content and rolling
 * pictures. Audit codes and status codes share names but not values. getActStatus maps audit 0 to
 * status 9 and audit 2 to status 10, so the two kinds of code cannot be compared directly.
 */
package com.zalvolio.sitech.model.bean.act;

public class BBSActTypes {
    /**
     * These are the values that BBSActBean.getAuditStatus is expected to hold.
     */
    public static class AuditStatus {
        /**
         * 审核中
         */
        public static final int TYPE_ACT_AUDIT_ONGOING = 0;
        /**
         * 审核通过
         */
        public static final int TYPE_ACT_AUDIT_SUCCESSED = 1;
        /**
         * 审核未通过
         */
        public static final int TYPE_ACT_AUDIT_FAILED = 2;
    }

    /**
     * Status 7 is also the fallback that getActStatus returns for any audit code or comparison
     * result it does not recognise.
     */
    public static class ActStatus {
        /**
         * 报名未开始
         */
        public static final int TYPE_ACT_ENTRY_INIT = 0;
        /**
         * 报名中
         */
        public static final int TYPE_ACT_ENTRY_ONGOING = 1;
        /**
         * 名额已满
         */
        public static final int TYPE_ACT_ENTRY_FULL = 2;
        /**
         * 报名结束
         */
        public static final int TYPE_ACT_ENTRY_FINISH = 3;
        /**
         * 已报名
         */
        public static final int TYPE_ACT_ENTRY_SUCCESSED = 4;
        /**
         * 活动开始
         */
        public static final int TYPE_ACT_SUN_ONGOING = 5;
        /**
         * 活动结束
         */
        public static final int TYPE_ACT_FINISH = 6;
        /**
         * 默认状态
         */
        public static final int TYPE_ACT_INIT = 7;
        /**
         * 未参与无法打卡
         */
        public static final int TYPE_ACT_SUN_CANNOT = 8;
        /**
         * 审核中
         */
        public static final int TYPE_ACT_AUDIT_ONGOING = 9;
        /**
         * 审核失败
         */
        public static final int TYPE_ACT_AUDIT_FAILED = 10;
    }

    /**
     * Marks each ActContentBean built by ActBeanOperator.getActContents as text or as image
     * content.
     */
    public static class ActContentTypes {
        public static final int TYPE_ACT_CONTENT_TEXT = 1;
        public static final int TYPE_ACT_CONTENT_IMAGE = 2;
    }

    public static class RollPicType {
        /**
         * 图片
         */
        public static final int TYPE_ACT_ROLLPIC_IMG = 1;
        /**
         * 视频
         */
        public static final int TYPE_ACT_ROLLPIC_VIDEO = 2;
        /**
         * gif图
         */
        public static final int TYPE_ACT_ROLLPIC_GIF = 3;
    }

}
