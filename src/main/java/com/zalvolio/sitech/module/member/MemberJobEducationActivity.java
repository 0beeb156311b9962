/*
 * Shows a pick list of either jobs or education entries, chosen by the title string that arrives
 * in the launching intent. The title is compared with the member_job and member_edu string
 * resources to choose which MainApi list to request. A successful response is parsed into JobEdu
 * and given to the adapter. Tapping a row posts a MessageEvent tagged "industry" or "education"
 * that carries the row's item on EventBus, then closes the screen, so the choice reaches whichever
 * subscriber is listening. Network callbacks switch to the UI thread before they touch views.
 */
package com.zalvolio.sitech.module.member;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.JobEducationAdapter;
import com.zalvolio.sitech.model.bean.JobEdu;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.MainApi;
import app.http.HttpResult;
import cn.talririx.library.common.view.ToastUtils;
import common.ResultCallback;
import common.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MemberJobEducationActivity extends BaseActivity {

    /**
     * The value stored under this key is used both as the title text and as the switch that picks
     * the list to load.
     */
    public static final String EXTRA_TITLE = "title";
    private RecyclerView recyclerView;
    private JobEducationAdapter adapter;
    /**
     * Stays empty when reading the extra throws. In that case loadDataByTitle loads nothing.
     */
    private String title = "";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_member_job_education);
        StatusBarUtils.setStatusBarTranslucent(this);
        // getExtras() returns null when the intent has no extras. The resulting exception is
        // caught and the title keeps its default.
        try {
            title = getIntent().getExtras().getString(EXTRA_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Has to run after the title is read, because initTitleBar shows it.
        initTitleBar();
        initRecyclerView();

        loadDataByTitle();
    }

    /**
     * The caller must pass exactly the text of member_job or member_edu. Any other title leaves
     * the list empty.
     */
    private void loadDataByTitle() {
        if (StringUtils.isEmpty(title)) {
            return;
        }
        if (this.getResources().getString(R.string.member_job).equals(title)) {
            loadJob();
        } else if (this.getResources().getString(R.string.member_edu).equals(title)) {
            loadEducation();
        }
    }

    private void loadEducation() {
        MainApi.getEduList(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The callback may arrive off the main thread, so hideLoading and the adapter
                // update are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (result instanceof HttpResult) {

                            hideLoading();
                            // Only code 200 is parsed. Any other code just hides the loading view
                            // and leaves the list as it was.
                            switch (((HttpResult) result).getCode()) {
                                case 200:
                                    JobEdu bean = GsonUtils.fromJson(
                                            ((HttpResult) result).getResponseText(), JobEdu.class);
                                    // A body that Gson cannot turn into JobEdu ends here, with
                                    // nothing shown.
                                    if (bean == null) {
                                        return;
                                    } else {
                                        showJobEdu(bean);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }


                    }
                });

            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showText(MemberJobEducationActivity.this, MemberJobEducationActivity.this.getString(R.string.network_error1));

                    }
                });
            }
        });

    }

    private void loadJob() {
        // Works the same as loadEducation except for the endpoint.
        MainApi.getJobList(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result instanceof HttpResult) {
                            hideLoading();
                            switch (((HttpResult) result).getCode()) {
                                case 200:
                                    JobEdu bean = GsonUtils.fromJson(
                                            ((HttpResult) result).getResponseText(), JobEdu.class);
                                    if (bean == null) {
                                        return;
                                    } else {
                                        showJobEdu(bean);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }


                    }
                });
            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showText(MemberJobEducationActivity.this, MemberJobEducationActivity.this.getString(R.string.network_error1));
                    }
                });
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.id_rv);
        new ArrayList<>();
        // The adapter starts with no data. Rows appear once showJobEdu passes in the parsed list.
        adapter = new JobEducationAdapter(this, null);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter.setOnItemClickListener(new JobEducationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MessageEvent event = null;
                try {
                    // Any title other than member_job, member_edu included, produces the
                    // "education" tag.
                    if (MemberJobEducationActivity.this.getResources().getString(R.string.member_job).equals(title)) {
                        event = new MessageEvent("industry", adapter.getItem(position));

                    } else {
                        event = new MessageEvent("education", adapter.getItem(position));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The event is posted before finish() so the subscribing screen gets the choice as
                // this one closes.
                EventBus.getDefault().post(event);
                MemberJobEducationActivity.this.finish();
            }

            @Override
            public void onButtonClick() {

            }
        });

    }

    private void showJobEdu(JobEdu bean) {
        if (bean == null) {
            return;
        }
        // Gives the adapter the entry list from the parsed JobEdu.
        adapter.updateJobs(bean.getData());
    }

    private void initTitleBar() {
        titleBar.setTitle(title);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberJobEducationActivity.this.finish();
            }
        });
    }

}
