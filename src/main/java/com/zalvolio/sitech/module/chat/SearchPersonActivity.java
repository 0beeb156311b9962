/*
 * Search screen for finding users by keyword. Pressing the keyboard's search key sends the field
 * text to the presenter when the network is up, and the presenter answers through showFriends and
 * restoreFriendState. A non-empty result asks the presenter to select the user at position 0, an
 * empty one shows a tip, and restoreFriendState opens the personal homepage with the bundle the
 * presenter passes. The clear and cancel buttons share one onClick, and each resume focuses the
 * field and brings up the keyboard.
 */
package com.zalvolio.sitech.module.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.UserListAdapter;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.im.FriendListContract;
import com.zalvolio.sitech.presenter.ISearchPersonPresenterImpl;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import java.util.List;

import common.StringUtils;
import common.ThreadUtils;

public class SearchPersonActivity extends BaseMvpActivity<FriendListContract.FriendListPresenter> implements FriendListContract.FriendListView, View.OnClickListener {

    private EditText searchEditText;
    private TextView emptyTipView, cancelButton;
    private ImageView clearButton;
    private XTPtrRecyclerView resultList;
    private UserListAdapter adapter;

    private void showSoftKeyboard() {
        // Runs 100 ms after the focus request in onResume, on the main thread; toggleSoftInput
        // flips the keyboard's current state, so a hidden keyboard is shown.
        ThreadUtils.postToMainDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100l);

    }

    private void updateList(List<IMUserBean> listData) {
        if (adapter == null) {
            adapter = new UserListAdapter(this, listData);
            adapter.setKeyword(searchEditText.getText().toString());
            adapter.setOnItemClickListener(new UserListAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View v, int position) {
                    presenter.onFriendSelected(position);
                }
            });
            resultList.setLayoutManager(new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false));
            resultList.setEmptyView(R.layout.layout_empty_light, UltimateRecyclerView.EMPTY_CLEAR_ALL);
            resultList.setAdapter(adapter);
        } else {
            adapter.updateList(listData, searchEditText.getText().toString());
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showFriends(final List<IMUserBean> users) {
        // Posted to the main thread because it touches views and asks the presenter to act on the
        // result.
        ThreadUtils.postToMain(new Runnable() {

            @Override
            public void run() {
                // A null or empty list shows the empty tip; the next edit hides it again through
                // beforeTextChanged.
                if (users != null && users.size() != 0) {
                    presenter.onFriendSelected(0);
                } else {
                    emptyTipView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected FriendListContract.FriendListPresenter createPresenter() {
        return new ISearchPersonPresenterImpl(this);
    }

    @Override
    public void restoreFriendState(final Bundle bundle) {
        // Switches to the UI thread before starting the homepage screen with the presenter's
        // bundle.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jumpToActivityWithBundle(PersonalHomepageActivity.class, bundle);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.clear_text:
                // Hides the icon directly; the setText call also reaches afterTextChanged, which
                // keeps it hidden for the empty field.
                clearButton.setVisibility(View.GONE);
                searchEditText.setText("");
                break;
            case R.id.cancel:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search_person);
        setupStatusBar();
        searchEditText = findViewById(R.id.search_text);
        emptyTipView = findViewById(R.id.empty_tip);
        clearButton = findViewById(R.id.clear_text);
        cancelButton = findViewById(R.id.cancel);
        resultList = findViewById(R.id.list);

        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and consumed by returning true; other actions
                // return false so default handling runs. Offline, a toast replaces the search, and
                // an empty key does nothing.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (!DateUtils.isNetworkAvailable(SearchPersonActivity.this)) {
                            showToast5(getString(R.string.network_error2));
                            return true;
                        }
                        String key = searchEditText.getText().toString();
                        if (!StringUtils.isEmpty(key)) {
                            presenter.searchUsers(key);
                        }
                        return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Any edit hides the empty-result tip, so it only ever describes the latest
                // finished search.
                emptyTipView.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible only while the field has text.
                if (StringUtils.isEmpty(editable.toString()))
                    clearButton.setVisibility(View.GONE);
                else clearButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume, not only on creation, so returning from a homepage puts the cursor
        // and keyboard back in the search field.
        searchEditText.requestFocus();
        showSoftKeyboard();
    }
}
