/*
 * Shows two tabbed lists of family accounts, members and owners, each in a
 * RecyclerViewEmptySupport with its own FamilyMemberAdapter and empty view. onCreateView binds the
 * views, creates the adapters with no data, wires the tab listeners and picks the starting tab.
 * Data arrives later through setMembers and setOwners. currentType records the tab chosen through
 * the tab handlers and keeps them from repeating a switch, while switchTab restyles the tab
 * buttons and toggles the two layouts. The add-member entry is shown or hidden from the static
 * MemberFragment.isRescueOrServiceCallable flag and from the member count.
 */
package com.zalvolio.sitech.module.member.family;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.MemberFragment;
import com.zalvolio.sitech.model.bean.MyFamilyMember;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.view.RecyclerViewEmptySupport;

import listener.TabClickListener;

import java.util.List;

import common.StringUtils;

public class FamilyListFragment extends Fragment implements View.OnClickListener {
    private BaseActivity activity;
    /**
     * These tab identifiers are also passed to FamilyMemberAdapter, which compares against
     * MEMBERS_TYPE to choose the row variant, so the two values must stay distinct.
     */
    public static final String MEMBERS_TYPE = "com.zalvolio.sitech.family.members";
    public static final String OWNERS_TYPE = "com.zalvolio.sitech.family.owners";

    /**
     * Starts on the members tab. Only showMembersTab and showOwnersTab change it; switchTab leaves
     * it as it is.
     */
    private String currentType = MEMBERS_TYPE;

    /**
     * Hold the last responses given to setMembers and setOwners. membersData drives
     * updateAddButtonVisibility, where null means nothing has been delivered yet.
     */
    private MyFamilyMember membersData;
    private MyFamilyMember ownersData;

    private TextView membersTab;
    private TextView ownersTab;

    private RecyclerViewEmptySupport membersList;
    private RecyclerViewEmptySupport ownersList;
    private FrameLayout addMemberContainer;

    private FamilyMemberAdapter membersAdapter;
    private FamilyMemberAdapter ownersAdapter;

    private TabClickListener membersTabListener;
    private TabClickListener ownersTabListener;

    private View membersEmptyView;
    private View ownersEmptyView;
    private View noCarEmptyView;
    private LinearLayout membersLayout;
    private LinearLayout ownersLayout;
    private Button addButton;

    private void releaseResources() {
    }

    private void clearListeners() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family_list, null);
        // The host context is cast to BaseActivity here and to MyFamilyActivity below, so any
        // other host makes a cast throw ClassCastException.
        activity = (BaseActivity) getContext();
        initViews(view);
        loadFamilyData();
        initAdapters();
        bindTabListeners();
        MyFamilyActivity myFamilyActivity = (MyFamilyActivity) activity;
        // If the host's type is "1", the fragment opens on the owners tab and the field is then
        // cleared to "", so a later recreation of this view starts on the members tab.
        if (myFamilyActivity != null && !StringUtils.isEmpty(myFamilyActivity.type) && "1".equals(myFamilyActivity.type)) {
            switchTab(false);
            myFamilyActivity.type = "";
        } else {
            switchTab(true);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadFamilyData() {
    }

    private void cancelRequests() {
    }

    private void bindTabListeners() {
        // TabClickListener subclasses receive the click through their onTabClick hook.
        membersTabListener = new TabClickListener() {
            @Override
            protected void onTabClick(View v) {
                showMembersTab();
            }
        };
        membersTab.setOnClickListener(membersTabListener);
        ownersTabListener = new TabClickListener() {
            @Override
            protected void onTabClick(View v) {
                showOwnersTab();
            }
        };
        ownersTab.setOnClickListener(ownersTabListener);
    }

    /**
     * Acts only while the owners tab is current, so tapping the selected tab again does nothing.
     * switchTab(true) then restyles the buttons and evaluates the add entry again.
     */
    private void showMembersTab() {
        if (currentType.equals(OWNERS_TYPE)) {
            membersLayout.setVisibility(View.VISIBLE);
            ownersLayout.setVisibility(View.GONE);
            currentType = MEMBERS_TYPE;
            switchTab(true);
        }
    }

    /**
     * Mirror of showMembersTab for the owners tab; switchTab(false) also hides the add entry.
     */
    private void showOwnersTab() {
        if (currentType.equals(MEMBERS_TYPE)) {
            ownersLayout.setVisibility(View.VISIBLE);
            membersLayout.setVisibility(View.GONE);
            currentType = OWNERS_TYPE;
            switchTab(false);
        }
    }

    private void initAdapters() {
        // The single-argument LinearLayoutManager constructor used for the owners list also
        // defaults to vertical, so both lists scroll the same way.
        membersList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Both adapters start with a null list, which getItemCount treats as zero rows until
        // setMembers or setOwners supplies data.
        membersAdapter = new FamilyMemberAdapter(MEMBERS_TYPE, (BaseActivity) getActivity(), null);
        membersList.setAdapter(membersAdapter);
        ownersList.setLayoutManager(new LinearLayoutManager(getContext()));
        ownersAdapter = new FamilyMemberAdapter(OWNERS_TYPE, (BaseActivity) getActivity(), null);
        ownersList.setAdapter(ownersAdapter);
    }

    private void initViews(View view) {
        membersList = view.findViewById(R.id.recycler_view_members);
        ownersList = view.findViewById(R.id.recycler_view_owners);
        membersTab = view.findViewById(R.id.tv_family_members_button);
        ownersTab = view.findViewById(R.id.tv_family_owners_button);
        // The container and addButton both go through onClick to MyFamilyAddActivity.
        addMemberContainer = view.findViewById(R.id.fl_family_add_member);
        addMemberContainer.setOnClickListener(this);
        membersEmptyView = view.findViewById(R.id.id_empty_view_family);
        ownersEmptyView = view.findViewById(R.id.id_empty_view_owner);
        noCarEmptyView = view.findViewById(R.id.id_empty_view_family_list_no_car);
        membersLayout = view.findViewById(R.id.id_llayout_family);
        ownersLayout = view.findViewById(R.id.id_llayout_owner);
        addButton = view.findViewById(R.id.id_btn_add);
        addButton.setOnClickListener(this);
    }

    /**
     * The entry is hidden when the flag is false, when there are 3 or more members, or when there
     * are none. It is shown only for 1 or 2 members. For example, with 2 members and the flag
     * true, 2 < 3 fails the first test and a size of 2 fails the second, so the entry becomes
     * VISIBLE.
     */
    private void updateAddButtonVisibility() {
        if (!MemberFragment.isRescueOrServiceCallable) {
            addMemberContainer.setVisibility(View.GONE);
            return;
        }
        if (membersData != null && membersData.getData() != null && membersData.getData().size() >= 3) {
            addMemberContainer.setVisibility(View.GONE);
        } else if (membersData == null || membersData.getData() == null || membersData.getData().size() == 0) {
            addMemberContainer.setVisibility(View.GONE);
        } else {
            addMemberContainer.setVisibility(View.VISIBLE);
        }
    }

    private void refreshMembers(List<MyFamilyMember.Data> data) {
        membersAdapter.setItems(data);
        membersAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the response, picks the empty view from the flag and pushes the rows into the
     * adapter. The add entry is evaluated here only while the members layout is visible, because
     * switchTab(true) evaluates it again when that tab is shown.
     */
    public void setMembers(MyFamilyMember members) {
        membersData = members;

        // The empty view is chosen on every call, so a change to the flag takes effect on the next
        // setMembers.
        if (MemberFragment.isRescueOrServiceCallable) {
            membersList.setEmptyView(membersEmptyView);
        } else {
            membersList.setEmptyView(noCarEmptyView);
        }

        if (membersData != null) {
            // A null response leaves the adapter's previous rows in place.
            membersAdapter.refresh(MEMBERS_TYPE, (BaseActivity) getActivity(), members.getData());
        }
        if (membersLayout.getVisibility() == View.VISIBLE) {
            updateAddButtonVisibility();
        }
    }

    /**
     * Works like setMembers for owners, but with one fixed empty view and no add-entry logic.
     */
    public void setOwners(MyFamilyMember owners) {
        ownersData = owners;
        ownersList.setEmptyView(ownersEmptyView);
        if (ownersData != null) {
            ownersAdapter.refresh(OWNERS_TYPE, (BaseActivity) getActivity(), ownersData.getData());
        }
    }

    /**
     * When isFamily is true, the members tab gets white text on its selected background and the
     * owners tab gets its default style; false swaps the styles and hides the add entry. Neither
     * branch changes currentType.
     */
    public void switchTab(boolean isFamily) {
        if (isFamily) {
            membersTab.setBackgroundResource(R.drawable.family_left_selected_bg);
            membersTab.setTextColor(getResources().getColor(R.color.white));
            ownersTab.setBackgroundResource(R.drawable.family_right_default_bg);
            ownersTab.setTextColor(getResources().getColor(R.color.family_left_selected));
            // Runs before the members layout is made visible; this call does not depend on that
            // visibility, unlike the guarded call in setMembers.
            updateAddButtonVisibility();
            membersLayout.setVisibility(View.VISIBLE);
            ownersLayout.setVisibility(View.GONE);
        } else {
            membersTab.setBackgroundResource(R.drawable.family_left_default_bg);
            membersTab.setTextColor(getResources().getColor(R.color.family_left_selected));
            ownersTab.setBackgroundResource(R.drawable.family_right_selected_bg);
            ownersTab.setTextColor(getResources().getColor(R.color.white));
            // The add entry belongs only to the members tab.
            addMemberContainer.setVisibility(View.GONE);
            membersLayout.setVisibility(View.GONE);
            ownersLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids fall through to the same launch of the add screen.
            case R.id.fl_family_add_member:
            case R.id.id_btn_add:
                activity.launchActivity(MyFamilyAddActivity.class);
                break;
            default:
                break;
        }
    }
}
