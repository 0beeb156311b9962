/*
 * Shows the placeholder screen for a family list that has no entries. It picks one of two layouts
 * from the static flag MemberFragment.isRescueOrServiceCallable and offers a link to the
 * add-member screen. onCreateView inflates the view, binds it and applies the flag once. onResume
 * does not check the flag again, so a change to it only shows after the view is recreated.
 */
package com.zalvolio.sitech.module.member.family;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.MemberFragment;
import com.zalvolio.sitech.module.base.BaseActivity;

public class EmptyFamilyFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from getActivity in onCreateView and used by onClick to launch the add screen, so the
     * host must be a BaseActivity or the cast throws ClassCastException.
     */
    private BaseActivity activity;
    private LinearLayout hasCarLayout;
    private LinearLayout noCarLayout;
    private TextView addMemberText;

    private void initViews(View view) {
        hasCarLayout = view.findViewById(R.id.layout_empty_family_has_car);
        noCarLayout = view.findViewById(R.id.layout_empty_family_no_car);
        addMemberText = view.findViewById(R.id.tv_empty_family_add_member);
        addMemberText.setOnClickListener(this);
    }

    /**
     * Exactly one of the two layouts is visible after this runs: a true flag shows the has-car
     * layout and a false flag shows the no-car one.
     */
    private void updateEmptyState() {
        if (MemberFragment.isRescueOrServiceCallable) {
            hasCarLayout.setVisibility(View.VISIBLE);
            noCarLayout.setVisibility(View.GONE);
        } else {
            hasCarLayout.setVisibility(View.GONE);
            noCarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root layout params of fragment_empty_family are not
        // applied by a container.
        View view = inflater.inflate(R.layout.fragment_empty_family, null);
        activity = (BaseActivity) getActivity();
        initViews(view);
        // Must follow initViews, because it reads the layout fields assigned there.
        updateEmptyState();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_empty_family_add_member:
                activity.launchActivity(MyFamilyAddActivity.class);
                break;
            default:
                break;
        }
    }
}
