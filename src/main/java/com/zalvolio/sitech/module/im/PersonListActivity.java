package com.zalvolio.sitech.module.im;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.fragment.PersonListFragment;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.FragmentUtils;

/**
 * Hosts PersonListFragment (friends, group creation, member add/remove, group call picks); the
 * intent extras ("type", "group_id", "member_info", "max", "face2face") become its arguments.
 */
public class PersonListActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FragmentUtils.addFragmentWithArgs(this, android.R.id.content, new PersonListFragment(), getIntent().getExtras());
        }
    }
}
