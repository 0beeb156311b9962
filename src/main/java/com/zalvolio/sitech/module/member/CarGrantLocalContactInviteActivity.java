/*
 * Lets the user pick a phone contact and hands the choice back to the caller as a result. onCreate
 * sets up the views and then asks the presenter to load contacts. The presenter reports back
 * through showContact, which moves to the UI thread and fills the list. Typing in the search bar
 * passes the text to presenter.filterContacts. Tapping a row returns presenter.getContactName for
 * that row's position in the "phone" extra, with RESULT_OK.
 */
package com.zalvolio.sitech.module.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.ContactAdapter;
import com.zalvolio.sitech.model.bean.LocalContactDataBean;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.im.LocalContactContract;
import com.zalvolio.sitech.presenter.ILocalContactInvitePresenterImpl;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.TouchableRecyclerView;

import java.util.List;

import common.ThreadUtils;

public class CarGrantLocalContactInviteActivity extends BaseMvpActivity<LocalContactContract.LocalContactPresenter>
        implements LocalContactContract.LocalContactView {
    private TouchableRecyclerView recyclerView;
    private ContactAdapter contactAdapter;
    private EditText searchEdit;

    /**
     * The first call builds the adapter, the layout manager and the click listener. Later calls
     * only hand the new list to the existing adapter.
     */
    private void showContacts(List<LocalContactDataBean.InviteContactInfo> contacts) {
        if (contactAdapter == null) {
            contactAdapter = new ContactAdapter(this, contacts);
            CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this, 1, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(contactAdapter);
            contactAdapter.setOnContactClickListener(new ContactAdapter.OnContactClickListener() {
                @Override
                public void onContactClick(View v) {
                    // The tapped view's adapter position is what the presenter receives to look up
                    // the returned value.
                    int position = recyclerView.getChildAdapterPosition(v);
                    Intent intent = new Intent();
                    intent.putExtra("phone", presenter.getContactName(position));
                    // CarGrantActivity reads the "phone" extra for its contact request code and
                    // puts it in its number field.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            contactAdapter.updateList(contacts);
        }
    }

    @Override
    public void showContact(LocalContactDataBean data) {
        // The list is always updated on the UI thread, whichever thread the presenter calls from.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showContacts(data.getData());
            }
        });
    }

    @Override
    protected LocalContactContract.LocalContactPresenter createPresenter() {
        return new ILocalContactInvitePresenterImpl(this);
    }

    public void initViews() {
        findViewById(R.id.id_img_left).setOnClickListener(this);
        searchEdit = findViewById(R.id.search_bar);
        ((TextView) findViewById(R.id.id_tv_maintitle)).setText("通讯录好友");
        //隐藏字母索引栏
        findViewById(R.id.contact_zsidebar).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.contact_list);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit filters the list again through the presenter, including clearing the
                // text.
                presenter.filterContacts(s.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_img_left) {
            // Back closes without setResult, which CarGrantActivity treats as cancelled and
            // ignores.
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personlist);
        initViews();
        afterInitViews();
        // Loading starts only after initViews, so recyclerView exists when the contacts arrive.
        presenter.loadContacts();
    }
}
