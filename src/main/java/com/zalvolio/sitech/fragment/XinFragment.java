/*
 * Shows a vertical list from XinLayoutAdapter over a background that changes with scrolling. The
 * view is inflated once from getLayoutId and set up by initRecycler, and later onCreateView calls
 * return the same view. While the first item is the first visible one the background is the xin_bg
 * image; once it scrolls out, the layout switches to another drawable.
 */
package com.zalvolio.sitech.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;

public class XinFragment extends BaseCarFragment {
    private View rootView;
    private RecyclerView recyclerView;
    private RelativeLayout baseLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            // Inflated against the container without attaching, so its layout params match the
            // container type while the fragment manager does the attaching.
            this.rootView = inflater.inflate(getLayoutId(), container, false);
            initRecycler();
        } else {
            // On reuse the old parent is emptied with removeAllViews, which drops every child of
            // that parent, not only rootView, so the view can be attached again.
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return this.rootView;
    }

    private void syncLayoutParams(RelativeLayout baseLinear,ImageView takeImg) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) takeImg.getLayoutParams();
        baseLinear.setLayoutParams(lp);
        baseLinear.invalidate();
    }

    /**
     * onCreateView reads the layout through this method, so a subclass override changes which
     * layout is inflated; that layout must still contain base_linear and recycler.
     */
    protected int getLayoutId() {
        return R.layout.xin_frgament_layout;
    }

    protected void initRecycler() {
        baseLayout = (RelativeLayout) rootView.findViewById(R.id.base_linear);
        Drawable bg = getResources().getDrawable(R.mipmap.xin_bg);
        baseLayout.setBackground(bg);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new XinLayoutAdapter(getActivity());
        // The adapter is built from the activity alone, with no data passed in here.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // findFirstVisibleItemPosition returns -1 (NO_POSITION) for an empty list, which
                // takes the else branch; a new drawable is set on every scroll event.
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                if(firstPosition == 0) {
                    baseLayout.setBackground(getResources().getDrawable(R.mipmap.xin_bg));
                } else {
                    baseLayout.setBackground(getResources().getDrawable(R.drawable.new_air_bg_drawable));
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

    }

}
