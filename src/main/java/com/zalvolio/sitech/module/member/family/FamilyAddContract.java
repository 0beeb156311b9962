/*
 * Defines the MVP contract for adding a family member. The view hands a nickname and a mobile
 * number to the presenter, and the presenter can call back into the view to navigate or to finish.
 */
package com.zalvolio.sitech.module.member.family;

import mvp.BaseView;

import com.zalvolio.sitech.presenter.PresenterContract;

public class FamilyAddContract {

    public interface FamilyAddPresenter extends PresenterContract<FamilyAddView> {

        /**
         * 添加亲情账号
         *
         * @param nickname
         * @param mobile
         */
        void addFamilyMember(String nickname, String mobile);
    }

    public interface FamilyAddView extends BaseView {

        /**
         * 页面跳转
         */
        public void openActivity(Class activity);

        /**
         * 页面结束
         */
        public void onFinish();
    }
}
