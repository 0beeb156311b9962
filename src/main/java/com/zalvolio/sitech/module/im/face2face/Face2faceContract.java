/*
 * Declares the view callbacks for a face-to-face password lookup, cancellation and a resolved
 * group id, and the presenter calls that fetch, join or cancel by password and report submitting
 * state.
 */
package com.zalvolio.sitech.module.im.face2face;

import com.zalvolio.sitech.model.bean.Face2faceBean;
import com.zalvolio.sitech.presenter.PresenterContract;

public class Face2faceContract {

    public interface View2 extends mvp.BaseView {

        void onFace2faceSuccess(Face2faceBean bean);

        void onCancelled();

        void openGroupChat(String groupId);

    }

    public interface Presenter extends PresenterContract<View2> {

        void fetchFace2face(String pwd, boolean auto);

        void joinGroupByPwd(String pwd);

        void cancelFace2face(String pwd);

        boolean isSubmitting();

    }

}
