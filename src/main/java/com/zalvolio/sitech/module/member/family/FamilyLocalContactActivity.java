/*
 * Shows the device contacts as a searchable list and returns the chosen entry to the caller.
 * onCreate builds the views and then asks the presenter to load contacts. The presenter reports
 * back through showContact, which moves the data onto the UI thread. Each edit of the search text
 * goes to presenter.filterContacts, and its output comes back through showContact too. A tap sets
 * RESULT_OK with a "phone" extra and finishes, and EditFamilyMemberActivity reads that extra in
 * onActivityResult.
 */
package com.zalvolio.sitech.module.member.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.InviteContactAdapter;
import com.zalvolio.sitech.model.bean.LocalContactDataBean;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.im.LocalContactContract;
import com.zalvolio.sitech.presenter.ILocalContactInvitePresenterImpl;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.TouchableRecyclerView;

import java.util.List;

import common.ThreadUtils;

public class FamilyLocalContactActivity extends BaseMvpActivity<LocalContactContract.LocalContactPresenter> implements LocalContactContract.LocalContactView {
    private EditText searchEdit;
    private TouchableRecyclerView contactList;
    private InviteContactAdapter contactAdapter;

    @Override
    public void showContact(LocalContactDataBean bean) {
        // The adapter and RecyclerView are touched only on the UI thread, so the list is passed on
        // through ThreadUtils rather than shown directly.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showContacts(bean.getData());
            }
        });
    }

    @Override
    protected LocalContactContract.LocalContactPresenter createPresenter() {
        return new ILocalContactInvitePresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personlist);
        initViews();
        setupWindow();
        // Runs after initViews so that contactList exists when results arrive.
        presenter.loadContacts();
    }

    public void initViews() {
        findViewById(R.id.id_img_left).setOnClickListener(this);
        searchEdit = findViewById(R.id.search_bar);
        TextView title = findViewById(R.id.id_tv_maintitle);
        title.setText("通讯录好友");
        findViewById(R.id.contact_zsidebar).setVisibility(View.GONE);
        contactList = findViewById(R.id.contact_list);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every change, including when the text is cleared, in which case an
                // empty string is passed to the presenter.
                presenter.filterContacts(s.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_img_left:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * The first call creates the adapter, layout manager and click listener. Later calls only swap
     * in the new list, so these are set up once.
     */
    private void showContacts(List<LocalContactDataBean.InviteContactInfo> mLists) {
        if (contactAdapter == null) {
            contactAdapter = new InviteContactAdapter(this, mLists);
            CustomLinearLayoutManager manager = new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false);
            contactList.setLayoutManager(manager);
            contactList.setAdapter(contactAdapter);
            contactAdapter.setOnItemClickListener(new InviteContactAdapter.ContactClickListener() {
                @Override
                public void onItemClick(View v) {
                    // The adapter position is passed straight to the presenter, so the presenter
                    // must index the same list the adapter shows, including after a filter.
                    int position = contactList.getChildAdapterPosition(v);
                    Intent intent = new Intent();
                    // The key "phone" is the one EditFamilyMemberActivity reads from the result.
                    intent.putExtra("phone", presenter.getContactName(position));
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
        } else {
            contactAdapter.updateContacts(mLists);
        }
    }

}
