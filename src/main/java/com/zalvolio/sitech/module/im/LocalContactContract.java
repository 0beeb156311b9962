/*
 * Declares the MVP pair for local contacts. The presenter loads contacts, filters them by keyword,
 * selects one by position and returns the name at a selected position, while the view shows a
 * LocalContactDataBean.
 */
package com.zalvolio.sitech.module.im;

import com.zalvolio.sitech.model.bean.LocalContactDataBean;
import com.zalvolio.sitech.presenter.PresenterContract;

/**
 * 本地联系人
 */
public class LocalContactContract {

    public interface LocalContactView extends mvp.BaseView {

        void showContact(LocalContactDataBean localContactDataBean);
    }

    public interface LocalContactPresenter extends PresenterContract<LocalContactView> {

        void loadContacts();

        void onContactSelected(int position);

        void filterContacts(String word);

        String getContactName(int currentSelectPosition);
    }
}
