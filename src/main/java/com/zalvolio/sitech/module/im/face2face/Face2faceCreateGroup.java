/*
 * Lets a user type a four-character password shown as four digit views, with a grey circle for
 * each empty slot. When the fourth character arrives, the field is disabled and the presenter
 * fetches the session. On success, the enter button appears, the tips swap, and a
 * custom-notification observer keeps the waiting-member grid current. Enter joins by password and
 * hands the group id to QueryTeamTask. Cancel and back close the screen directly while the field
 * is still enabled; otherwise they ask the presenter to cancel, and onCancelled closes the screen.
 */
package com.zalvolio.sitech.module.im.face2face;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Face2faceBean;
import com.zalvolio.sitech.model.bean.Face2faceTipBean;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.util.GsonUtils;

import java.util.List;

import common.StringUtils;
import common.ThreadUtils;

//发起者创建面对面建群
public class Face2faceCreateGroup extends BaseMvpActivity<Face2faceContract.Presenter> implements Face2faceContract.View2 {

    /**
     * Wrapper around the edit and the four digit views; a tap anywhere on it focuses pwdEdit.
     */
    View pwdContainer;

    /**
     * Holds the typed password; its enabled state doubles as the flag that no session has been
     * requested yet, read by the cancel button and onBackPressed.
     */
    EditText pwdEdit;

    /**
     * One view per password position, filled by pwdWatcher with the typed character or a
     * placeholder.
     */
    TextView pwdDigit1;
    TextView pwdDigit2;
    TextView pwdDigit3;
    TextView pwdDigit4;

    private RecyclerView membersView;

    /**
     * Created on the first showMembers call; later calls only notify it.
     */
    private RecyclerView.Adapter membersAdapter;

    /**
     * Backing list read by the adapter at bind time, replaced whole on each showMembers call.
     */
    private List<Face2faceBean.ForumFaceUser> waitUsers;

    /**
     * Builds a one-character string whose space is drawn as the 45x45 gray_circle drawable;
     * without setBounds the drawable would have empty bounds and show nothing.
     */
    private SpannableStringBuilder createDigitPlaceholder() {
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        SpannableString span1 = new SpannableString(" ");
        Drawable pic1 = getResources().getDrawable(R.drawable.gray_circle);
        pic1.setBounds(0, 0, 45, 45);
        ImageSpan imageSpan1 = new ImageSpan(pic1);
        span1.setSpan(imageSpan1, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(span1);
        return builder;
    }

    private void initView() {
        initToolbar();
        toolbarHelper.setTitle("面对面建群");
        toolbarHelper.setLeftButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An enabled field means no password was submitted, so there is nothing to cancel
                // on the server; otherwise the cancel request runs and onCancelled closes the
                // screen.
                if (pwdEdit.isEnabled()) {
                    finish();
                } else {
                    presenter.cancelFace2face(pwdEdit.getText().toString());
                }
            }
        });
        toolbarHelper.setRightVisible(false);
        setupWindow();
        pwdContainer = findViewById(R.id.edit_pwd);
        pwdEdit = pwdContainer.findViewById(R.id.edit);
        pwdContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdEdit.requestFocus();
                // Puts the cursor after the last character so further typing appends; skipped when
                // the text is empty.
                if (StringUtils.isNotEmpty(pwdEdit.getText().toString())) {
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());
                }
            }
        });
        pwdDigit1 = pwdContainer.findViewById(R.id.num1);
        pwdDigit2 = pwdContainer.findViewById(R.id.num2);
        pwdDigit3 = pwdContainer.findViewById(R.id.num3);
        pwdDigit4 = pwdContainer.findViewById(R.id.num4);
        // All four slots start as placeholders before any text is typed.
        pwdDigit1.setText(createDigitPlaceholder());
        pwdDigit2.setText(createDigitPlaceholder());
        pwdDigit3.setText(createDigitPlaceholder());
        pwdDigit4.setText(createDigitPlaceholder());
        enterButton = findViewById(R.id.enter);
        membersView = findViewById(R.id.members);
        // Five avatars per row.
        membersView.setLayoutManager(new GridLayoutManager(this, 5));
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.joinGroupByPwd(pwdEdit.getText().toString());
            }
        });
        // Attached last, after the digit views are bound, because the watcher writes to them on
        // every change.
        pwdEdit.addTextChangedListener(pwdWatcher);
    }

    /**
     * Parses the notification body as JSON; empty bodies, types other than "face" and payloads
     * without waitUserInfo are ignored.
     */
    private void onCustomNotification(CustomNotification notification) {
        if (StringUtils.isNotEmpty(notification.getContent())) {
            Face2faceTipBean bean = GsonUtils.fromJson(notification.getContent(), Face2faceTipBean.class);
            if ("face".equals(bean.getType())) {

                if (bean.getWaitUserInfo() != null) {
                    showMembers(bean.getWaitUserInfo());
                }
            }
        }
    }

    /**
     * Kept in a field so the same instance is passed to both register and unregister.
     */
    private Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            onCustomNotification(message);
        }
    };

    /**
     * Called from onFace2faceSuccess, so member updates are only listened for after a fetch
     * succeeds.
     */
    private void registerNotification() {
        NIMSDK.getMsgServiceObserve().observeCustomNotification(notificationObserver, true);
    }

    /**
     * On the first call, creates and attaches the adapter; on later calls, swaps waitUsers and
     * redraws the whole grid, since the adapter reads the field on each bind.
     */
    private void showMembers(List<Face2faceBean.ForumFaceUser> bean) {
        waitUsers = bean;
        if (membersAdapter == null) {
            membersAdapter = new RecyclerView.Adapter() {
                @Override
                public int getItemCount() {
                    return waitUsers.size();
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

                    TextView name = holder.itemView.findViewById(R.id.name);
                    // Only the avatar shows; the nickname is still set on the hidden view.
                    name.setVisibility(View.GONE);
                    ImageView head = holder.itemView.findViewById(R.id.head);
                    Glide.with(Face2faceCreateGroup.this).load(waitUsers.get(position).getUserHeadImg()).into(head);
                    name.setText(waitUsers.get(position).getUserNickName());
                }

                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    // Inflated with a null parent, so layout_ attributes on the item root are not
                    // applied against the grid.
                    View view = LayoutInflater.from(Face2faceCreateGroup.this).inflate(R.layout.layout_face2face_member_item, null);
                    return new RecyclerView.ViewHolder(view) {
                        @Override
                        public String toString() {
                            return super.toString();
                        }
                    };
                }
            };
            membersView.setAdapter(membersAdapter);
        } else {
            membersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on every destroy, whether or not registerNotification ran.
     */
    private void unregisterNotification() {
        NIMSDK.getMsgServiceObserve().observeCustomNotification(notificationObserver, false);
    }

    /**
     * Made visible by onFace2faceSuccess; a click joins the group with the current password.
     */
    private View enterButton;

    TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Four spaces are appended so c always has at least four entries; "12" becomes "12
            // ", and slots 2 and 3 get placeholders. A typed space also gets a placeholder, since
            // it trims to empty.
            char[] c = pwdEdit.getText().toString().concat("    ").toCharArray();
            for (int i = 0; i < 4; i++) {
                SpannableStringBuilder builder;
                if (StringUtils.isEmpty(("" + c[i]).trim())) {
                    builder = createDigitPlaceholder();
                } else {
                    builder = new SpannableStringBuilder("" + c[i]);
                }
                // Maps loop index 0..3 to the matching digit view.
                if (i == 0) {
                    pwdDigit1.setText(builder);
                } else if (i == 1) {
                    pwdDigit2.setText(builder);
                } else if (i == 2) {
                    pwdDigit3.setText(builder);
                } else if (i == 3) {
                    pwdDigit4.setText(builder);
                }

            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // At four trimmed characters, the field is disabled to lock the password and mark a
            // session as pending, and the fetch runs with auto=false, so the presenter shows
            // loading and error toasts.
            if (pwdEdit.getText().toString().trim().length() == 4) {
                //验证密码
                pwdEdit.setEnabled(false);
                presenter.fetchFace2face(pwdEdit.getText().toString(), false);
            }
            // Over four characters, the text is cut to the first four. The listener is detached
            // during setText so this change does not re-enter the watcher. It is then called by
            // hand so the four-character check runs once. For example, pasting "123456" leaves
            // "1234" and triggers the fetch. The digit views already show "1234" from the paste's
            // onTextChanged.
            if (pwdEdit.getText().toString().trim().length() > 4) {
                pwdEdit.removeTextChangedListener(this);
                pwdEdit.setText(pwdEdit.getText().toString().substring(0, 4));
                pwdEdit.addTextChangedListener(this);
                afterTextChanged(pwdEdit.getText());
            }
        }
    };

    @Override
    protected Face2faceContract.Presenter createPresenter() {
        return new Face2faceCreatePresenter();
    }

    /**
     * Called by the presenter after a cancel request, whether the request succeeded or failed.
     */
    @Override
    public void onCancelled() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar cancel button.
        if (pwdEdit.isEnabled()) {
            finish();
        } else {
            presenter.cancelFace2face(pwdEdit.getText().toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_face2face);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops member updates when the screen goes away.
        unregisterNotification();

    }

    /**
     * Switches from password entry to the waiting room: shows enter, swaps the tips, starts
     * listening for member changes, then fills the grid from the response's user list.
     */
    @Override
    public void onFace2faceSuccess(Face2faceBean bean) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                enterButton.setVisibility(View.VISIBLE);
                findViewById(R.id.tip).setVisibility(View.GONE);
                findViewById(R.id.tip2).setVisibility(View.VISIBLE);
                registerNotification();
                showMembers(bean.getData().getForumFaceUserVos());

            }
        });

    }

    @Override
    public void openGroupChat(String groupId) {
        // The team is looked up before the chat opens; see QueryTeamTask.
        ThreadUtils.runOnMainThread(new QueryTeamTask(this, groupId));
    }


}
