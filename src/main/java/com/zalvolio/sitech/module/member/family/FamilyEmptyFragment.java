/*
 * Shows an empty-family screen. When the view is created, the fragment binds the two alternative
 * containers and the add entry, then shows exactly one container based on
 * MemberFragment.isRescueOrServiceCallable as it stands at that moment. A tap on the add entry
 * opens MyFamilyAddActivity through the hosting BaseActivity. The other overrides report lifecycle
 * and click events to AutoTraceViewHelper.
 */
package com.zalvolio.sitech.module.member.family;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.MemberFragment;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.talririx.trace.AutoTraceViewHelper;

/**
 * Shows one of two layouts, chosen by MemberFragment.isRescueOrServiceCallable, plus an entry that opens
 * MyFamilyAddActivity.
 */
public class FamilyEmptyFragment extends Fragment implements View.OnClickListener {

    private TextView addMemberView;
    /**
     * Set in onCreateView from getActivity(). onClick needs it to launch the add screen.
     */
    private BaseActivity activity;
    private LinearLayout layoutHasCar;
    private LinearLayout layoutNoCar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_family, null);
        // The cast throws ClassCastException unless the host activity is a BaseActivity.
        activity = (BaseActivity) getActivity();
        // bindViews must run first. updateLayoutVisibility uses the two layout fields, which are
        // null until they are bound.
        bindViews(view);
        updateLayoutVisibility();
        return view;
    }

    @Override
    public void onResume() {
        // The visibility is reported before super.onResume runs.
        AutoTraceViewHelper.trackFragmentVisible(this);
        super.onResume();
    }

    private void bindViews(View root) {
        layoutHasCar = root.findViewById(R.id.layout_empty_family_has_car);
        layoutNoCar = root.findViewById(R.id.layout_empty_family_no_car);
        addMemberView = root.findViewById(R.id.tv_empty_family_add_member);
        addMemberView.setOnClickListener(this);
    }

    /**
     * 按 MemberFragment.isRescueOrServiceCallable 切换有车与无车的布局
     */
    private void updateLayoutVisibility() {

        // The static flag is read only when the view is created. A later change takes effect only
        // after the view is created again.
        if (MemberFragment.isRescueOrServiceCallable) {
            layoutHasCar.setVisibility(View.VISIBLE);
            layoutNoCar.setVisibility(View.GONE);
        } else {
            // One container is always GONE while the other is VISIBLE, so the two never show
            // together.
            layoutHasCar.setVisibility(View.GONE);
            layoutNoCar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The click is reported before the id check, so the tracker sees it whatever the handling
        // does.
        AutoTraceViewHelper.trackViewOnClick(view);
        //新增按钮点击事件
        if (view.getId() == R.id.tv_empty_family_add_member) {
            // The launch goes through the host's BaseActivity.launchActivity rather than a direct
            // startActivity call.
            activity.launchActivity(MyFamilyAddActivity.class);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AutoTraceViewHelper.trackFragmentHidden(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoTraceViewHelper.setFragmentTag(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AutoTraceViewHelper.trackFragmentVisibility(this, isVisibleToUser);
    }
}
