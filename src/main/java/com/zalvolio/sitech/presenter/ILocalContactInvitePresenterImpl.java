/*
 * Drives the screen for inviting people from the address book. loadContacts reads phone numbers
 * from the device contacts, sends them to the server, stores the answer as contactsData plus a
 * deep copy as filteredData, and shows it. filterContacts narrows filteredData by a search key.
 * getContactName and onContactSelected index into filteredData when it has entries, and into
 * contactsData otherwise. Selecting a contact either sends an SMS invite or follows the user, and
 * then the shown list is updated.
 */
package com.zalvolio.sitech.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.LocalContactBean;
import com.zalvolio.sitech.model.bean.LocalContactDataBean;
import com.zalvolio.sitech.module.im.LocalContactContract;
import app.api.ForumApi;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.GsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import analytics.events.TraceReporter;

import app.api.ForumApi2;

import app.http.HttpResult;

import common.ResultCallback;
import common.StringUtils;

public class ILocalContactInvitePresenterImpl extends BasePresenter<LocalContactContract.LocalContactView> implements
    LocalContactContract.LocalContactPresenter {

  private Context context;
  private Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
  public static final String PHONE_DATA_COLUMN = ContactsContract.CommonDataKinds.Phone.NUMBER;
  public static final String DISPLAY_NAME_COLUMN = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

  private LocalContactDataBean contactsData;
  private LocalContactDataBean filteredData;

  public ILocalContactInvitePresenterImpl(Context context) {
    this.context = context;
  }

  /**
   * 获取当前选中的联系人
   */
  @Override
  public String getContactName(int pos) {
    // Returns the phone number, not the name, of the entry at pos. It returns an empty string when
    // neither list has entries.
    String phoneNumber = "";
    // Filtered entries win when present. If a search matched nothing, the filtered list is empty,
    // so pos then indexes the full list.
    if (filteredData.getData() != null && filteredData.getData().size() > 0) {
      phoneNumber = filteredData.getData().get(pos).getPhone();
    } else if (contactsData.getData() != null
        && contactsData.getData().size() > 0) {
      phoneNumber = contactsData.getData().get(pos).getPhone();
    }
    return phoneNumber;
  }

  //选中联系人关注邀请
  @Override
  public void onContactSelected(int position) {
    // position indexes the list currently shown: filteredData, or contactsData when no search is active.
    final LocalContactDataBean shown = (filteredData.getData() != null && filteredData.getData().size() > 0)
        ? filteredData : contactsData;
    final LocalContactDataBean.InviteContactInfo contact = shown.getData().get(position);

    // With no follow status, the contact is invited by SMS and the click is reported; no follow
    // request is made.
    if (StringUtils.isEmpty(contact.getFollowStatus())) {//邀请
      DateUtils.sendSms(context, contact.getPhone(), context.getString(R.string.im_invite_contact_message));
      TraceReporter.reportClickWithParam(com.zalvolio.sitech.module.im.IMLocalContactInviteActivity.class, "add friends_address_invite_send", "friendMobile", contact.getPhone());
      return;
    }

    //未关注 点击进行关注
    if ("0".equals(contact.getFollowStatus()) && !StringUtils.isEmpty(contact.getUserId())) {
      ForumApi.followUser(contact.getUserId(), new ResultCallback() {
        @Override
        public void onFailure(Object failObj) {
          super.onFailure(failObj);
          // A String failure is shown as it is; any other failure gets a generic message.
          if (failObj instanceof String) {
            getView().showToast5((String) failObj);
          } else {
            getView().showToast5("关注失败");
          }
        }

        @Override
        public void onSuccess(Object successObj) {
          getView().showToast5("关注成功");
          // The data.status from the response becomes the new follow status. Only the shown bean
          // is updated and redrawn.
          int id = ((HttpResult) successObj).getResponseJson().optJSONObject("data").optInt("status");
          shown.getData().get(position).setFollowStatus(String.valueOf(id));
          getView().showContact(shown);
          TraceReporter.reportClickWithParam(com.zalvolio.sitech.module.im.IMLocalContactInviteActivity.class, "add friends_address_follow", "friendId", contact.getUserId());
        }
      });
    }
  }

  @Override
  public void filterContacts(String key) {
    // Does nothing until contacts have loaded with at least one entry.
    if (contactsData != null && contactsData.getData() != null && contactsData.getData().size() > 0) {
      try {
        filteredData = contactsData.deepClone();
        // An empty key shows the full list and replaces filteredData with a fresh bean.
        if (StringUtils.isEmpty(key)) {
          getView().showContact(contactsData);
          filteredData = new LocalContactDataBean();
        } else {
          filteredData = contactsData.deepClone();
          List<LocalContactDataBean.InviteContactInfo> resultInfos = new ArrayList<>();
          // The loop scans a deep copy, so contactsData itself is never narrowed.
          for (int i = 0; i < filteredData.getData().size(); i++) {
            LocalContactDataBean.InviteContactInfo info = filteredData.getData().get(i);
            // Case-sensitive substring match on mail name, nickname or remark. A null field does
            // not match.
            if ((info.getMailName() != null && info.getMailName().contains(key))
                || (info.getNickName() != null && info.getNickName().contains(key))
                || (info.getRemark() != null && info.getRemark().contains(key))) {
              // For the key Li, a remark "Li Lei" matches but "li lei" does not.
              resultInfos.add(info);
            }
          }
          // The copy's list is replaced by the matches, which may be an empty list.
          filteredData.setData(resultInfos);
          getView().showContact(filteredData);
        }
      } catch (IOException e) {
        // A failed copy is only logged, and filteredData keeps whatever it held before.
        e.printStackTrace();
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void loadContacts() {
    // Loading is shown first. The contacts query then runs on the calling thread before the
    // request is sent.
    getView().setLoadingVisible(true);
    ForumApi2.selectFollowRelationByMailList(readPhoneContacts(), new ResultCallback() {
      @Override
      public void onFailure(Object failObj) {
        super.onFailure(failObj);
        getView().setLoadingVisible(false);
        // On failure an empty bean is shown, and contactsData and filteredData keep their previous
        // values.
        getView().showContact(new LocalContactDataBean());
      }

      @Override
      public void onSuccess(Object object) {
        HttpResult result = (HttpResult) object;
        // A non-200 code leaves the stored lists unchanged and only hides the loading indicator.
        if (result.getCode() == 200) {
          LocalContactDataBean bean = GsonUtils.fromJson(result.getResponseText(), LocalContactDataBean.class);
          contactsData = bean;
          try {
            // filteredData starts as a full copy, so positions line up with contactsData.
            filteredData = contactsData.deepClone();
          } catch (IOException e) {
            e.printStackTrace();
          } catch (ClassNotFoundException e) {
            e.printStackTrace();
          }
          getView().showContact(bean);
        }
        getView().setLoadingVisible(false);
      }
    });
  }

  /**
   * 读取手机联系人
   */
  public List<LocalContactBean> readPhoneContacts() {
    List<LocalContactBean> arrayList = new ArrayList();
    ContentResolver contentResolver = context.getContentResolver();
    // Only the number and display name columns are requested, and a null cursor yields an empty
    // list.
    Cursor cursor = contentResolver.query(phoneUri, new String[]{PHONE_DATA_COLUMN, DISPLAY_NAME_COLUMN}, null, null, null);
    if (cursor == null) {
      return arrayList;
    }
    try {
      while (cursor.moveToNext()) {
        // The number is trimmed and stripped of spaces only; other separators stay.
        String phoneNumber = cursor.getString(cursor.getColumnIndex(PHONE_DATA_COLUMN)).trim().replaceAll(" ", "");
        //格式化电话号码
        if (phoneNumber.length() < 11) {
          continue;
        } else if (phoneNumber.length() > 11) {
          phoneNumber = phoneNumber.substring(phoneNumber.length() - 11, phoneNumber.length());
        }
        String contactName = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME_COLUMN));
        LocalContactBean contact = new LocalContactBean(phoneNumber, contactName);
        arrayList.add(contact);
      }
    } finally {
      // Closing in finally means an exception while reading does not leave the cursor open.
      cursor.close();
    }
    return arrayList;
  }
}
