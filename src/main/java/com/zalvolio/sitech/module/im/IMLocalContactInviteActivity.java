/*
 * Phone-contact invite screen built on a presenter. onCreate inflates the layout, wires the views
 * and asks the presenter to loadContacts. The presenter answers through showContact, which posts
 * the list to the UI thread. Each search-bar edit calls presenter.filterContacts, and tapping an
 * item reports its adapter position to presenter.onContactSelected. The side index bar is hidden.
 */
package com.zalvolio.sitech.module.im;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.LocalContactAdapter;
import com.zalvolio.sitech.model.bean.LocalContactDataBean;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.ILocalContactInvitePresenterImpl;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.TouchableRecyclerView;
import common.ThreadUtils;

import java.util.List;

public class IMLocalContactInviteActivity extends BaseMvpActivity<LocalContactContract.LocalContactPresenter>
        implements LocalContactContract.LocalContactView {

    private EditText searchBar;
    private TouchableRecyclerView contactList;
    private LocalContactAdapter contactAdapter;

    /**
     * Must run after setContentView, since every view here is found by id in that layout.
     */
    public void initView() {
        findViewById(R.id.id_img_left).setOnClickListener(this);
        searchBar = findViewById(R.id.search_bar);
        ((TextView) findViewById(R.id.id_tv_maintitle)).setText("通讯录好友");
        findViewById(R.id.contact_zsidebar).setVisibility(View.GONE);
        contactList = findViewById(R.id.contact_list);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs after each edit with the full current text, including "" when the
                // field is cleared.
                presenter.filterContacts(s.toString());
            }
        });
    }

    private void showContacts(List<LocalContactDataBean.InviteContactInfo> mLists) {
        // The first call creates the adapter, layout manager and item listener once. Later calls
        // only pass the new list to updateContacts, so the listener is not registered again.
        if (contactAdapter == null) {
            contactAdapter = new LocalContactAdapter(this, mLists);
            CustomLinearLayoutManager mLinearLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            contactList.setLayoutManager(mLinearLayoutManager);
            contactList.setAdapter(contactAdapter);
            contactAdapter.setOnItemClickListener(new LocalContactAdapter.LocalContactClickListener() {
                @Override
                public void onItemClick(View v) {
                    // The position is read from the RecyclerView at tap time, so it refers to the
                    // list currently shown after filtering.
                    int position = contactList.getChildAdapterPosition(v);
                    presenter.onContactSelected(position);
                }
            });
        } else {
            contactAdapter.updateContacts(mLists);
        }
    }


    @Override
    protected LocalContactContract.LocalContactPresenter createPresenter() {
        return new ILocalContactInvitePresenterImpl(this);
    }

    @Override
    public void showContact(final LocalContactDataBean contact) {
        // Posted to the UI thread so the presenter may call showContact from any thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showContacts(contact.getData());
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personlist);
        initView();
        setupStatusBar();
        // Loading starts only after initView, so contactList exists when the results arrive.
        presenter.loadContacts();
    }
}
