/*
 * Lets the user report a fault at a station that arrives as JSON under KEY_DATA. onCreate decodes
 * the station, fills in its name and address, and requests the list of fault types; typesCallback
 * preselects the first type and hands the list to the adapter. On commit, the selected type codes,
 * the typed remarks and the station code are sent as JSON. commitCallback then closes the screen
 * on code 200, or toasts the server message for any other code.
 */
package com.zalvolio.sitech.module.map;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.FaultTypeAdapter;
import com.zalvolio.sitech.model.bean.Detail;
import com.zalvolio.sitech.model.bean.FaultResult;
import com.zalvolio.sitech.model.bean.FaultTypes;
import com.zalvolio.sitech.model.bean.FaultUp;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomInputFaultView;

import app.api.ChargeApi;
import app.http.HttpResult;
import cn.talririx.library.common.view.ToastUtils;
import common.ResultCallback;
import common.StringUtils;

import java.util.List;

public class FaultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extras key holding the Detail.Data JSON of the station being reported.
     */
    public static final String KEY_DATA = "bundle_data";

    private AppCompatTextView stationNameView;
    private AppCompatTextView addressView;
    private AppCompatButton commitButton;
    private CustomInputFaultView contentInputView;

    private Detail.Data stationDetail;
    private RecyclerView recyclerView;
    private FaultTypeAdapter faultAdapter;
    /**
     * Filled by typesCallback; getSelectedFaultCodes reads the selection flags on these entries.
     */
    private List<FaultTypes.Data> faultTypes;

    /**
     * Joins the codes of the selected types, each followed by a semicolon: with A and C selected
     * out of A, B and C, the result is A;C;. Returns an empty string before the types arrive or
     * when none is selected, and skips null entries.
     */
    private String getSelectedFaultCodes() {
        if (faultTypes == null) {
            return "";
        }
        String result = "";
        for (FaultTypes.Data data : faultTypes) {
            if (data != null && data.isSelected()) {
                result += data.getFaultCode() + ";";
            }
        }
        return result;
    }

    private void initTitleBar() {
        toolbarHelper.setTitle(R.string.fault_activity_title);
        toolbarHelper.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        stationNameView = findViewById(R.id.id_tv_station_name);
        addressView = findViewById(R.id.id_tv_address);
        commitButton = findViewById(R.id.id_btn_commit);
        recyclerView = findViewById(R.id.id_rv);
        contentInputView = findViewById(R.id.id_input_view);

        commitButton.setOnClickListener(this);
        // faultTypes is still null at this point, so the adapter starts empty until typesCallback
        // supplies data.
        faultAdapter = new FaultTypeAdapter(this, faultTypes);
        recyclerView.setAdapter(faultAdapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void fillStationInfo() {
        if (stationDetail != null) {
            stationNameView.setText(stationDetail.getStationName());
            addressView.setText(stationDetail.getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_btn_commit: {
                // Remarks are required but fault types are not, so an empty type string can be
                // sent.
                if (StringUtils.isEmpty(contentInputView.getContent())) {
                    ToastUtils.showText(FaultActivity.this,
                            FaultActivity.this.getResources().getString(R.string.fault_commit_tip));
                    return;
                }
                // Without a decoded station, nothing is sent and no message is shown.
                if (stationDetail == null) {
                    return;
                }
                FaultUp faultUp = new FaultUp();
                faultUp.setStation(stationDetail.getStationCode());
                faultUp.setType(getSelectedFaultCodes());
                faultUp.setRemarks(contentInputView.getContent());
                faultUp.setSource("xtandroid");
                Gson gson = new Gson();
                // The body is the Gson JSON of faultUp; the reply arrives in commitCallback.
                ChargeApi.reportFaultInfo(gson.toJson(faultUp), commitCallback);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault);
        StatusBarUtils.applyStatusBar(this);

        final Bundle bundle = getIntent().getExtras();
        try {
            Gson gson = new Gson();
            // Decoding errors are only logged; fillStationInfo and the commit then see a null
            // stationDetail and skip their work.
            stationDetail = gson.fromJson(bundle.getString(KEY_DATA), Detail.Data.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initTitleBar();
        initViews();
        fillStationInfo();
        // Both typesCallback paths, success and failure, hide the indicator shown here.
        showLoading2();
        ChargeApi.fetchFaultTypes(typesCallback);
    }

    private ResultCallback typesCallback = new ResultCallback() {
        @Override
        public void onSuccess(final Object result) {
            FaultActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FaultActivity.this.hideLoading2();
                    if (result instanceof HttpResult) {
                        final HttpResult httpResult = (HttpResult) result;
                        final FaultTypes faultTypesResp = GsonUtils.fromJson(httpResult.getResponseText(), FaultTypes.class);
                        switch (faultTypesResp.getCode()) {
                            case "200":
                                faultTypes = faultTypesResp.getData();
                                // Because the first entry is preselected, a commit made without
                                // touching the list still reports that type.
                                if (faultTypes != null && faultTypes.size() > 0) {
                                    faultTypes.get(0).setSelected(true);
                                }
                                faultAdapter.setData(faultTypes);
                                break;
                            default:
                                ToastUtils.showText(FaultActivity.this, faultTypesResp.getMessage());
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(Object result) {
            super.onFailure(result);
            FaultActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FaultActivity.this.hideLoading2();
                }
            });
        }
    };

    private ResultCallback commitCallback = new ResultCallback() {
        @Override
        public void onSuccess(final Object result) {
            FaultActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FaultActivity.this.hideLoading2();
                    if (result instanceof HttpResult) {
                        final HttpResult httpResult = (HttpResult) result;
                        final FaultResult faultResult = GsonUtils.fromJson(httpResult.getResponseText(), FaultResult.class);
                        // On code 200 the screen finishes whatever the message is; the success
                        // toast appears only when the message equals "success".
                        switch (faultResult.getCode()) {
                            case "200":
                                if ("success".equals(faultResult.getMessage())) {
                                    ToastUtils.showText(FaultActivity.this,
                                            FaultActivity.this.getResources().getString(R.string.fault_activity_success));
                                }
                                finish();
                                break;
                            default:
                                ToastUtils.showText(FaultActivity.this, faultResult.getMessage());
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(Object result) {
            super.onFailure(result);
            FaultActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FaultActivity.this.hideLoading2();
                }
            });
        }
    };
}
