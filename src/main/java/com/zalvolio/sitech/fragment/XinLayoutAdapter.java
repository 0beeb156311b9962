/*
 * A RecyclerView adapter with exactly two full-screen pages. getItemViewType returns the position,
 * so page 0 uses the top layout with TopViewHolder and page 1 uses the second layout with
 * SecondViewHolder. onBindViewHolder sizes each page from the screen height and wires its click
 * targets. Most targets open WebActivity with a URL from EnvironmentConfig and the user's access
 * token. Others start TakeActivity or show the "new" dialog. The constructor's context is used for
 * inflating, for dialogs and for starting activities.
 */
package com.zalvolio.sitech.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.take.TakeActivity;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.util.DialogUtils;
import com.zalvolio.sitech.util.ScreenUtils;

import app.session.UserInfoStore;

public class XinLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    public XinLayoutAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The key listener returns true for the back key, consuming it, so the dialog can be dismissed
     * only through its close button.
     */
    private void showNewWindowsDialog(Context context) {
        final View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.new_windows_layout, null);
        final AlertDialog mCallDialog = DialogUtils
                .createCenterDialogOptions(context, dialogView, true, false);
        mCallDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialogView.findViewById(R.id.close_btn).setOnClickListener(view -> mCallDialog.dismiss());
    }

    /**
     * WebActivity receives the target under "openUrl" and the current access token under "token",
     * both read at click time.
     */
    private void openWebPage(Context context, String openUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("openUrl", openUrl);
        bundle.putString("token", UserInfoStore.getInstance().getAccessToken());
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type equals the position, so only 0 gets the top layout; any other type falls
        // through to the second layout.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.top_screen_layout, parent, false);
            return new TopViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.second_screen_layout, parent, false);
            return new SecondViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast relies on the item view having RecyclerView layout params, which inflating with
        // the parent gives. With a screen height of 1920, page 0 becomes 1870 and page 1 becomes
        // 1920.
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) holder.itemView
                .getLayoutParams();
        if (position == 0) {
            lp.height = ScreenUtils.getScreenHeight(context) - 50;
        } else {
            lp.height = ScreenUtils.getScreenHeight(context);
        }
        holder.itemView.setLayoutParams(lp);
        holder.itemView.invalidate();
        // Listeners are set again on every bind and replace the earlier ones. configuration opens
        // configUrl, while details and financial on page 1 both open configPageUrl.
        if (holder instanceof TopViewHolder) {
            holder.itemView.findViewById(R.id.new_img).setOnClickListener(this::onNewClick);
            holder.itemView.findViewById(R.id.take_img).setOnClickListener(this::onTakeClick);
            holder.itemView.findViewById(R.id.experience).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebPage(context, EnvironmentConfig.appointUrl);
                }
            });
            holder.itemView.findViewById(R.id.configuration).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebPage(context, EnvironmentConfig.configUrl);
                }
            });
        } else if (holder instanceof SecondViewHolder) {
            holder.itemView.findViewById(R.id.all_store_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebPage(context, EnvironmentConfig.appStoreUrl);
                }
            });
            holder.itemView.findViewById(R.id.second_experience).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWebPage(context, EnvironmentConfig.appointUrl);
                        }
                    });
            holder.itemView.findViewById(R.id.details_text).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWebPage(context, EnvironmentConfig.configPageUrl);
                        }
                    });
            holder.itemView.findViewById(R.id.second_financial).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWebPage(context, EnvironmentConfig.configPageUrl);
                        }
                    });
        }
    }

    private void onNewClick(View v) {
        showNewWindowsDialog(context);
    }

    private void onTakeClick(View v) {
        context.startActivity(new Intent(context, TakeActivity.class));
    }

    @Override
    public int getItemCount() {
        // The page count is fixed at two, which matches the two layouts chosen in
        // onCreateViewHolder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    static class TopViewHolder extends RecyclerView.ViewHolder {

        public TopViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class SecondViewHolder extends RecyclerView.ViewHolder {

        public SecondViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
