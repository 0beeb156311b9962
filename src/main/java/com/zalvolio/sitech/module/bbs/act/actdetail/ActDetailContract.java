/*
 * Splits the activity detail screen into a presenter, which loads and holds the activity bean and
 * owns the sign-up timers, and a view with one display method per field. ActDetailPresenter
 * implements the presenter side. After it loads the bean, it calls every show method in turn. Then
 * it keeps the view current through showCountdown, showSigning and showEnded as the sign-up window
 * opens and closes.
 */
package com.zalvolio.sitech.module.bbs.act.actdetail;

import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.act.ActUserInfo;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.presenter.PresenterContract;

import mvp.BaseView;

class ActDetailContract {
    /**
     * joinAct fetches the detail for the given activity id and stores the resulting bean, which
     * getActBean returns. It returns null until a response has been parsed. renderActBean repaints
     * the view from a bean. releaseTimers cancels the countdowns, and after it has run, later
     * countdowns are no longer started. share reads the stored bean and does nothing while it is
     * null.
     */
    interface Presenter extends PresenterContract<View2> {
        /**
         * 获取活动详情
         */
        void joinAct(int actId, ActUserInfo userInfo);

        /**
         * 填充活动内容
         */
        void renderActBean(BBSActBean actBean);

        /**
         * 分享
         */
        void share();

        /**
         * 关注/取关用户
         */
        void followUser(BBSBean user);

        /**
         * 释放倒计时定时器
         */
        void releaseTimers();

        /**
         * 获取活动内容
         */
        BBSActBean getActBean();

    }

    /**
     * Most methods receive the whole bean and pick out what they display. In showCountdown,
     * signing is true while counting down to the sign-up opening and false while counting down to
     * its close, and msec is the remaining time passed from the countdown tick.
     */
    public interface View2 extends BaseView {
        /**
         * 刷新活动详情实体
         */
        void refreshActBean(BBSActBean actBean);

        /**
         * 显示活动名称
         */
        void showActName(BBSActBean actBean);

        /**
         * 显示活动状态
         */
        void showStatus(BBSActBean actBean);

        /**
         * 显示报名开始时间
         */
        void showStartTime(BBSActBean actBean);

        /**
         * 显示报名结束时间
         */
        void showEndTime(BBSActBean actBean);

        /**
         * 显示活动 地址
         */
        void showLocation(BBSActBean actBean);

        /**
         * 显示活动最大人数
         */
        void showMaxCount(BBSActBean actBean);

        /**
         * 显示举办方
         */
        void showOrganizer(BBSActBean actBean);

        /**
         * 显示已参与人数
         */
        void showJoinCount(BBSActBean actBean);

        /**
         * 显示费用
         */
        void showFee(BBSActBean actBean);

        /**
         * 显示活动介绍
         */
        void showDescription(BBSActBean actBean);

        /**
         * 显示已报名用户
         */
        void showSignedUsers(BBSActBean actBean);

        /**
         * 显示未报名用户
         */
        void showNoSignUsers(BBSActBean actBean);

        /**
         * 显示报名过程中的按钮状态
         */
        void showSigning();

        /**
         * 显示倒计时
         */
        void showCountdown(boolean signing, long msec);

        /**
         * 显示报名已完成和按钮状态
         */
        void showEnded();

        /**
         * 显示报名按钮
         */
        void showSignButton(BBSActBean actBean);

        /**
         * 显示参加状态
         */
        void showJoinState(BBSActBean actBean);

        /**
         * 显示封面
         */
        void showCover(BBSActBean actBean);

        /**
         * 显示展示标签列表
         */
        void showTags(BBSActBean actBean);

        /**
         * 显示创建者
         */
        void showCreator(BBSActBean actBean);

        /**
         * 显示活动分类
         */
        void showCategory(BBSActBean actBean);

        /**
         * 显示关注状态
         */
        void showFollowState(BBSActBean bean);

        /**
         * 显示活动规则
         */
        void showRules(BBSActBean bean);

        /**
         * 显示活动标题
         */
        void showTitle(BBSActBean bean);
    }
}
