/*
 * Shows the current user's own board posts by hosting a list fragment in a single container, under
 * a toolbar whose left action closes the screen and whose right icon opens NewPublish. onCreate
 * must set the layout before the toolbar and fragment setup run, because both rely on views from
 * activity_single_frag.
 */
package com.zalvolio.sitech.module.bbs;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.BbsListFragment;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.FragmentUtils;

public class MyPublishListActivity extends BaseActivity {
    private void initTitleBar() {
        toolbarHelper.setTitle("\u6211\u7684\u5e16\u5b50");
        toolbarHelper.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarHelper.setRightIcon(R.drawable.bbs_new_pub, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivityPlain(NewPublish.class);
            }
        });
    }

    private void init() {
        // The list fragment reads these arguments to pick which list to load ("my_pub") and to
        // turn on delete controls; the same bundle is also handed to FragmentUtils, which replaces
        // whatever sits in R.id.container.
        Bundle args = new Bundle();
        args.putString("type", "my_pub");
        args.putBoolean("show_delete", true);

        Fragment fragment = new BbsListFragment();
        fragment.setArguments(args);
        FragmentUtils.replaceFragmentOptions(this, R.id.container, fragment, args, false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_single_frag);

        initTitleBar();
        init();
    }
}
