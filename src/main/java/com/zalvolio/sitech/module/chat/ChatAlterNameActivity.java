/*
 * Edit screen for one of three names tied to a chat: a friend's remark, a group's name, or the
 * user's own nickname in a group, chosen by the type string passed to start. The type picks the
 * title, the length cap in the text watcher and the IM SDK call made by saveName, and the save
 * text only acts while the field is non-empty. On success the new name is posted on EventBus with
 * a type-specific action string and the screen closes; on failure a toast appears and the screen
 * stays open. Backing out with text in the field asks whether to save first.
 */
package com.zalvolio.sitech.module.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talririx.library.common.view.CommonDialog;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.nim.event.NIMAlterNameEvent;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserNameSetter;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import app.util2.Logger2;
import common.StringUtils;

public class ChatAlterNameActivity extends BaseActivity {
    /**
     * Values for the chatType extra; each selects a title, a maximum length and a save call. Any
     * other value gets no title, the default cap of 12 and a save that does nothing.
     */
    public static final String REMARK_TYPE = "chat.alter.remark";
    public static final String GROUP_NAME_TYPE = "chat.alter.group.name";
    public static final String GROUP_SELF_NAME_TYPE = "chat.alter.group.self.name";

    private TextView groupRemarkTips;
    private ImageView clearButton;
    private EditText nameEditText;
    private TextView saveButton;

    /**
     * Id handed to the IM call: a user id for REMARK_TYPE, a team id for the two group types.
     */
    private String chatId;
    private String chatType;

    private void initClearButton() {
        clearButton.setOnClickListener(this::onClearClick);
    }

    private void initTitleBar() {

        switch (chatType) {
            case REMARK_TYPE:
                toolbarHelper.setTitleRes(R.string.chat_alter_remark);
                break;
            case GROUP_NAME_TYPE:
                toolbarHelper.setTitleRes(R.string.chat_alter_group_name);
                break;
            case GROUP_SELF_NAME_TYPE:
                toolbarHelper.setTitleRes(R.string.chat_alter_group_self_remark);
                break;
            default:
                break;
        }
        // Held so the text watcher can recolour the save text and swap its click listener as the
        // field fills or empties, which is why initTitleBar must run before initTextWatcher.
        saveButton = toolbarHelper.getRightText();

        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftBackListener(this::onBackClick);
        toolbarHelper.setRightTextRes(R.string.save);
        toolbarHelper.getRightText().setVisibility(View.VISIBLE);
    }

    private void initTextWatcher() {
        nameEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence pendingText;
            // maxLength starts at 12 and the initializer block raises it to 15 for group names.
            // The block reads chatType, so this watcher must be created after onCreate has read
            // the extras.
            private int editStart, editCount, maxLength = 12;

            {
                switch (chatType) {
                    case REMARK_TYPE:
                    case GROUP_SELF_NAME_TYPE:
                        maxLength = 12;
                        break;
                    case GROUP_NAME_TYPE:
                        maxLength = 15;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // total is the length after the edit: count characters replaced by after
                // characters. Example with cap 12: 11 characters, 2 typed at the end with nothing
                // selected gives 11 + (2 - 0) = 13, so the replaced text (here empty) is saved for
                // restoring.
                int total = s.length() + (after - count);
                if (total > maxLength) {
                    pendingText = s.subSequence(start, count + start);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int total = s.length();
                // Records where the new text landed, only for edits that grow the text past the
                // cap; afterTextChanged uses this range to cut it out again.
                if (count > before && total > maxLength) {
                    editStart = start;
                    editCount = count;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Put back the replaced text when an edit pushes the length past maxLength
                if (s.length() > maxLength) {
                    try {
                        // Continuing the example: editStart 11, editCount 2, so range 11..13 is
                        // replaced by the empty saved text, leaving 11 characters. replace
                        // re-enters this watcher, but the shorter text then skips this branch. A
                        // range that no longer fits is logged and the text left as is.
                        s.replace(editStart, editStart + editCount, pendingText);
                    } catch (IndexOutOfBoundsException ex) {
                        Logger2.log("alter_name", "");
                    }
                }
                // An empty field hides the clear icon, greys the save text and gives it a listener
                // that does nothing, so an empty name cannot be saved from the toolbar.
                if (StringUtils.isNotEmpty(s.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                    saveButton.setTextColor(getResources().getColor(R.color.C007AFF));
                    saveButton.setOnClickListener(this::onSaveClick);
                } else {
                    clearButton.setVisibility(View.GONE);
                    saveButton.setTextColor(getResources().getColor(R.color.colorPrimary_light_text90));
                    saveButton.setOnClickListener(v -> {
                    });
                }
            }

            private void onSaveClick(View v) {
                saveName();
            }
        });
    }

    private void updateTipsVisibility() {
        // The tip is shown only while editing the user's own nickname in a group.
        if (GROUP_SELF_NAME_TYPE.equals(chatType)) {
            groupRemarkTips.setVisibility(View.VISIBLE);
        } else {
            groupRemarkTips.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        nameEditText = findViewById(R.id.tv_chat_alter_name);
        clearButton = findViewById(R.id.iv_chat_alter_delete);
        groupRemarkTips = findViewById(R.id.tv_chat_alter_group_remark_tips);
    }

    private void onClearClick(View view) {
        nameEditText.setText("");
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Entry point for callers: type should be one of the three type constants and chatId the
     * matching user or team id. Both travel as extras and are read back in onCreate.
     */
    public static void start(Context context, String type, String chatId) {
        Intent intent = new Intent(context, ChatAlterNameActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatType", type);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // With an empty field there is nothing to keep, so the screen closes without asking.
        if (StringUtils.isEmpty(nameEditText.getText().toString())) {
            finish();
            return;
        }

        CommonDialog dialog = new CommonDialog(this);
        dialog.setIconResource(R.drawable.ico_exit_login);
        dialog.setContentText("保存本次编辑？");
        // Cancel closes the screen unsaved; OK dismisses the dialog and runs saveName, which
        // closes the screen only when the IM call succeeds.
        dialog.setCancelClickListener(v -> onDialogDiscard(dialog, v));
        dialog.setOkClickListener(v -> onDialogSave(dialog, v));
        dialog.show();
    }

    private void onDialogDiscard(CommonDialog dialog, View view) {
        finish();
        dialog.dismissIfShowing();
    }

    private void onDialogSave(CommonDialog dialog, View view) {
        dialog.dismissIfShowing();
        saveName();
    }

    /**
     * Sends the field text to the IM call that matches chatType. Each success posts a
     * NIMAlterNameEvent carrying an action string, chatId and the field text for EventBus
     * subscribers, then finishes; each failure or exception only shows a toast and keeps the
     * screen open so the user can retry.
     */
    private void saveName() {
        switch (chatType) {
            case REMARK_TYPE:
                // 修改好友备注名称
                NIMUserNameSetter.setUserAlias(chatId, nameEditText.getText().toString(), new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // The posted name is read from the field when the callback runs, not when
                        // the request was sent.
                        EventBus.getDefault()
                                .post(new NIMAlterNameEvent("com.zalvolio.sitech.chat.alter.remark",
                                        chatId, nameEditText.getText().toString()));
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        ToastUtils.showToastMessage(ChatAlterNameActivity.this, "修改好友昵称失败");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToastUtils.showToastMessage(ChatAlterNameActivity.this, "修改好友昵称失败");
                    }
                });
                break;
            case GROUP_NAME_TYPE:
                // 修改群名称
                NIMClient.getService(TeamService.class)
                        .updateTeam(chatId, TeamFieldEnum.Name,
                                nameEditText.getText().toString())
                        .setCallback(new RequestCallback<Void>() {

                            @Override
                            public void onSuccess(Void param) {
                                EventBus.getDefault()
                                        .post(new NIMAlterNameEvent("com.zalvolio.sitech.chat.alter.group.name",
                                                chatId, nameEditText.getText().toString()));
                                finish();
                            }

                            @Override
                            public void onFailed(int code) {
                                ToastUtils.showToastMessage(ChatAlterNameActivity.this, "修改群名称失败");
                            }

                            @Override
                            public void onException(Throwable exception) {
                                ToastUtils.showToastMessage(ChatAlterNameActivity.this, "修改群名称失败");
                            }
                        });
                break;
            case GROUP_SELF_NAME_TYPE:
                // 修改群昵称
                NIMClient.getService(TeamService.class)
                        .updateMyTeamNick(chatId, nameEditText.getText().toString())
                        .setCallback(new RequestCallback<Void>() {

                            @Override
                            public void onSuccess(Void param) {
                                EventBus.getDefault()
                                        .post(new NIMAlterNameEvent("com.zalvolio.sitech.chat.name.group",
                                                chatId, nameEditText.getText().toString()));
                                finish();
                            }

                            @Override
                            public void onFailed(int code) {
                                ToastUtils.showToastMessage(ChatAlterNameActivity.this, "修改群昵称失败");
                            }

                            @Override
                            public void onException(Throwable exception) {
                                ToastUtils.showToastMessage(ChatAlterNameActivity.this, "修改群昵称失败");
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_alter_name);

        // chatType must be present: a switch on a null String throws NullPointerException, and
        // initTitleBar switches on it right away.
        chatId = getIntent().getStringExtra("chatId");
        chatType = getIntent().getStringExtra("chatType");

        // Order matters: initTitleBar sets saveButton and bindViews finds the views that the
        // clear-button, tips and watcher steps then use.
        initTitleBar();
        bindViews();
        initClearButton();
        updateTipsVisibility();
        initTextWatcher();

    }
}
