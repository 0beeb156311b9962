/*
 * Groups the media screen's presenter and view interfaces, which add nothing to their parent
 * contracts.
 */
package com.zalvolio.sitech.module.media;

import mvp.BaseView;
import com.zalvolio.sitech.presenter.PresenterContract;

public class MediaContract {
    public interface MediaPresenter extends PresenterContract<MediaView> {
    }

    public interface MediaView extends BaseView {
    }
}
