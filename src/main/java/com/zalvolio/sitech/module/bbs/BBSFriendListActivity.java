package com.zalvolio.sitech.module.bbs;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.FriendSelectFragment;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.FragmentUtils;

/**
 * Picks a friend to @ in a new post: hosts FriendSelectFragment, whose item click posts the
 * friend as a BBSFriendMessageEvent and closes this screen.
 */
public class BBSFriendListActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frag);
        toolbarHelper.setTitle("\u9009\u62e9\u597d\u53cb");
        toolbarHelper.setLeftClickListener(v -> finish());
        FragmentUtils.replaceFragmentOptions(this, R.id.container, new FriendSelectFragment(), new Bundle(), false);
    }
}
