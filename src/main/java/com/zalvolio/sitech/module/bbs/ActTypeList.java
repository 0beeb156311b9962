/*
 * Lets the user choose an activity type and, if that type has labels, a label under it, reusing
 * one list view for both steps. Types come from the serialized ActivityType passed under
 * "l1_data". Tapping a type stores it in resultIntent as "type" and fetches its labels from the
 * forum API. An empty or missing label list ends the screen with just the type. Otherwise the list
 * switches to labels, and tapping one adds "label" and finishes. Back from the label step returns
 * to the types instead of closing.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.ActivityLabelAdapter;
import com.zalvolio.sitech.adapter.ActivityTypeAdapter;
import com.zalvolio.sitech.model.bean.ActivityType;
import com.zalvolio.sitech.model.bean.ActivityTypeLabel;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;

import app.api.ForumApi;
import app.http.HttpResult;
import common.ResultCallback;

import java.io.Serializable;
import java.util.List;

public class ActTypeList extends BaseActivity {

    private UltimateRecyclerView recyclerView;
    private ActivityTypeAdapter typeAdapter;
    private ActivityLabelAdapter labelAdapter;
    private List<ActivityType.Data.Type> types;
    /**
     * Set when the label step is shown and cleared on back. The back listener reads it to decide
     * between stepping back and finishing.
     */
    private List<ActivityTypeLabel.Data.Label> labels;
    /**
     * Shared across both steps so the type stored on the first tap is still present when a label
     * is added.
     */
    private Intent resultIntent = new Intent();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_light2);
        initToolbar();
        toolbarHelper.setTitle("活动分类");
        setupStatusBar();
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (labels == null) {
                    finish();
                } else {
                    // Clearing the adapter makes the next showLabels build a new one with its own
                    // click listener.
                    labels = null;
                    labelAdapter = null;
                    showTypes();
                }
            }
        });
        recyclerView = findViewById(R.id.view_list);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        loadTypes();
    }

    private void loadTypes() {
        // Requires extras carrying "l1_data". The same list backs the adapter and the index
        // lookups in the click handler.
        ActivityType data = (ActivityType) getIntent().getExtras().getSerializable("l1_data");
        types = data.getData().getResultList();
        typeAdapter = new ActivityTypeAdapter(types);
        recyclerView.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(new ActivityTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The adapter's row tag holds the item's position in types.
                int index = (int) view.getTag();
                showLoading2();
                // Stored before the request so both the label path and the no-label path return
                // it.
                resultIntent.putExtra("type", (Serializable) types.get(index));
                ForumApi.getActivityLabels(types.get(index).getClassId(), new ResultCallback() {
                    @Override
                    public void onFailure(Object failObj) {
                        super.onFailure(failObj);
                        // Both callbacks switch to the UI thread before touching views. On
                        // failure, only the loading indicator is hidden and the type list stays
                        // up.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading2();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading2();
                                // A result that is null or not an HttpResult only hides the
                                // loading indicator and leaves the type list showing.
                                if (result != null && result instanceof HttpResult) {
                                    ActivityTypeLabel data = GsonUtils.fromJson(((HttpResult) result).getResponseText(), ActivityTypeLabel.class);
                                    // Without any labels, the type alone is returned and the
                                    // screen closes.
                                    if (data != null && data.getData() != null && data.getData().getResultList() != null
                                            && !data.getData().getResultList().isEmpty()) {
                                        showLabels(data);
                                    } else {
                                        setResult(RESULT_OK, resultIntent);
                                        finish();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void showLabels(ActivityTypeLabel data) {
        labels = data.getData().getResultList();
        // A new adapter is built whenever labelAdapter is null, which includes every return from
        // the label step because back clears it. Otherwise the existing adapter receives the new
        // list.
        if (labelAdapter == null) {
            labelAdapter = new ActivityLabelAdapter(labels);
            recyclerView.setAdapter(labelAdapter);
            labelAdapter.setOnItemClickListener(new ActivityTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    int index = (int) view.getTag();
                    // The label is added alongside the type already stored in resultIntent, so the
                    // caller receives both.
                    resultIntent.putExtra("label", (Serializable) labels.get(index));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
        } else {
            labelAdapter.setLabels(labels);
            labelAdapter.notifyDataSetChanged();
        }
    }

    private void showTypes() {
        // Reattaches the type adapter kept from loadTypes, so the types are not read again from
        // the intent.
        recyclerView.setAdapter(typeAdapter);
    }
}
