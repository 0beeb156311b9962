/*
 * Shows the vehicle's recorded trips for a chosen day and lets the user switch trip recording on
 * or off. onCreate builds the title bar and views, loads the last seven days of trips, then asks
 * the server for the recording status. A date picked in the calendar, or stepped with the previous
 * and next buttons, reloads the list for that one day. Each trip list answer replaces the trips
 * field and goes to TripPathAdapter, and tapping a row opens PathInfoActivity with that trip. The
 * status request, the title-bar button and the two recording requests all read or update the
 * hiddenTrip flag in tripStatus, and network callbacks post their UI work through runOnUiThread.
 */
package com.zalvolio.sitech.module.map;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.TripPathAdapter;
import com.zalvolio.sitech.app.AppConstants;
import com.zalvolio.sitech.model.bean.MapTrip;
import com.zalvolio.sitech.model.bean.PathCalendar;
import com.zalvolio.sitech.model.bean.TripStatus;
import com.zalvolio.sitech.module.MessageEvent.CacheMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.CalendarUtil;
import com.zalvolio.sitech.util.CalendarUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomCalendarView;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.XTPtrRecyclerView;
import com.zalvolio.sitech.view.calendar.CustomPathCalendarView;

import app.api.VehicleApi;
import app.http.HttpResult;
import bbs.cache.BbsCacheManager;
import listener.TopicTabListener;
import common.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 行程轨迹列表
 */
public class PathActivity extends BaseActivity implements TopicTabListener {

    /**
     * cacheFile
     */
    private String cacheFileName = "";

    /**
     * Pull-to-refresh list with a load-more footer; loadTrips and the listener set in initViews
     * switch load-more on and off.
     */
    private XTPtrRecyclerView recyclerView;
    //分页索引
    private int pageIndex = 1;
    //分页大小
    private int pageSize = 10;
    private LinearLayout llayDate;
    /**
     * Its text is the single source of the selected date: the loadTrips ranges, the calendar's
     * selected day and the previous and next limits are all derived from it.
     */
    private TextView tvDate; //日历上显示的日期
    private TextView tvPreDay; //前一天

    private TextView tvNextDay; //后一天
    /**
     * Made visible by a click on llayDate; its date-selected callback reloads the list.
     */
    private CustomPathCalendarView pathCalendarView; //日历

    //列表
    private TripPathAdapter pathAdapter;

    /**
     * Holds the list last given to the adapter. openTripInfo indexes it by the clicked position,
     * so it must be the same list the adapter shows. loadTrips replaces the reference rather than
     * filling the existing list.
     */
    private ArrayList<MapTrip.Trip> trips = new ArrayList<>();

    /**
     * Last known recording status; null until requestTripStatus succeeds, unless startRecording or
     * stopRecording creates it. In this class a hiddenTrip value of true is treated as recording
     * being on: startRecording sets it to true, and the title button then offers the stop dialog.
     */
    private TripStatus tripStatus;

    private MapTrip mapTrip;

    /**
     * 当前类型是否与缓存文件名匹配
     */
    private boolean typeMatched = false;

    /**
     * EventBus delivers this on a background thread when the event is posted from the main thread,
     * so the disk save does not block the UI. Only events whose filename equals cacheFileName are
     * stored; a null filename fails the equals check and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(CacheMessageEvent event) {
        if (event != null) {
            if (cacheFileName.equals(event.getFilename())) {
                List pathList = (List) event.getData();
                BbsCacheManager.saveBbsList(this, event.getFilename(), pathList);
            }
        }
    }


    /**
     * Sets typeMatched to whether the given filename equals cacheFileName; filename must not be
     * null because equals is called on it.
     */
    @Override
    public void onTypeChanged(String filename) {
        typeMatched = filename.equals(cacheFileName);
    }

    @Override
    public void onTabReselected() {

    }


    /**
     * Fetches the recording status and stores it in tripStatus. If the answer parses and
     * hiddenTrip is false, the start dialog is offered right away, so a user who arrives with
     * recording off is prompted at once. A non-200 code shows the server's message, and a network
     * failure shows the generic error.
     */
    private void requestTripStatus() {
        VehicleApi.getTripStatus(new ResultCallback() {
            @Override
            public void onSuccess(final Object data) {
                if (data instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) data;
                    if (httpResult.getCode() == 200) {
                        tripStatus = GsonUtils.fromJson(((HttpResult) data).getResponseText(), TripStatus.class);
                        if (tripStatus != null && tripStatus.getData() != null && !tripStatus.getData().isHiddenTrip()) {
                            // The dialog is posted to the main thread because the callback is not
                            // assumed to run on the UI thread.
                            runOnUiThread(() -> {
                                showStartRecordingDialog();
                            });

                        }
                    } else {
                        runOnUiThread(() -> {
                            ToastUtils.showText(PathActivity.this, httpResult.optString("message"));
                        });
                    }
                }

            }

            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                runOnUiThread(() -> {
                    ToastUtils.showText(PathActivity.this, getString(R.string.network_error));
                });
            }
        });
    }

    /**
     * Binds the views and wires their listeners. It must run before loadTrips, because the load
     * callbacks use recyclerView and pathAdapter. The adapter is built over the current trips list
     * and later receives new lists through setTripList.
     */
    private void initViews() {
        tvDate = findViewById(R.id.id_tv_date);
        // Starts on today's date, which also sets the upper limit for the next-day button and the
        // calendar's selected day.
        tvDate.setText(CalendarUtil.today()); //默认显示当天日期
        llayDate = findViewById(R.id.id_llayout_date);
        tvPreDay = findViewById(R.id.id_tv_pre_day);
        tvNextDay = findViewById(R.id.id_tv_next_day);

        // The activity itself handles these three clicks in onClick.
        llayDate.setOnClickListener(this);
        tvPreDay.setOnClickListener(this);
        tvNextDay.setOnClickListener(this);

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setLoadMoreView(R.layout.layout_list_loadingmore);
        pathAdapter = new TripPathAdapter(this, cacheFileName, trips);
        pathAdapter.setItemClickListener((view, position) -> {
            openTripInfo(view, position);
        });
        recyclerView.setAdapter(pathAdapter);
        // Load-more stays off until loadTrips receives a non-empty trip answer and re-enables it.
        recyclerView.disableLoadmore();
        // One answer holds the whole day range; reaching the end has nothing more to load.
        recyclerView.setOnLoadMoreListener((itemsCount, maxLastVisiblePosition) -> recyclerView.disableLoadmore());
        pathCalendarView = findViewById(R.id.id_path_calendar);
        // setupCalendar reads tvDate, so it needs the text set above.
        setupCalendar();
        pathCalendarView.setMyOnClickListener(new CustomCalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                tvDate.setText(date);
                // The range is taken from tvDate after it has been set, so the loaded list always
                // matches the displayed date.
                loadTrips("" + CalendarUtil.getDayStart(tvDate.getText().toString()),
                        "" + CalendarUtil.getDayEnd(tvDate.getText().toString()));
            }
        });

    }

    /**
     * Requests the trips between startTime and endTime and replaces the shown list with the
     * answer. The loading indicator is turned on here and cleared on both success and failure. A
     * 200 answer with no data yields an empty list rather than null, so the adapter always
     * receives a list. Any other code shows the server's message and keeps the old list.
     */
    private void loadTrips(String startTime, String endTime) {
        updateLoadingOnUiThread(true);
        VehicleApi.getTripList(startTime, endTime, new ResultCallback() {
            @Override
            public void onSuccess(final Object data) {
                // Clearing the loading state first means it is dismissed even when the body cannot
                // be parsed or the code is not 200.
                runOnUiThread(() -> {
                    updateLoadingOnUiThread(false);
                });
                if (data instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) data;
                    if (httpResult.getCode() == 200) {
                        MapTrip mapTrip = GsonUtils.fromJson(((HttpResult) data).getResponseText(), MapTrip.class);
                        ArrayList<MapTrip.Trip> temp = (mapTrip != null && mapTrip.getData() != null)
                                ? mapTrip.getData() : new ArrayList<>();
                        if (trips == null) {
                            trips = new ArrayList<>();
                        }
                        // The field now points at the new list, so openTripInfo resolves positions
                        // against the list that setTripList shows below.
                        trips = temp;

                        pageIndex += 1;
                        runOnUiThread(() -> {
                            recyclerView.setRefreshing(false);
                            pathAdapter.setTripList(trips);
                            // An empty day disables load-more. Otherwise load-more is re-enabled,
                            // and the listener from initViews turns it off again once the end of
                            // the list is reached.
                            if (trips != null && trips.size() == 0) {
                                recyclerView.disableLoadmore();
                            } else {
                                recyclerView.reenableLoadmore();
                            }
                        });

                    } else {
                        runOnUiThread(() -> {
                            ToastUtils.showText(PathActivity.this, httpResult.optString("message"));
                        });
                    }
                }

            }

            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                runOnUiThread(() -> {
                    updateLoadingOnUiThread(false);
                    ToastUtils.showText(PathActivity.this, getString(R.string.network_error));
                });
            }
        });
    }

    /**
     * Sets the title, the back action and a settings button. If hiddenTrip is true, the button
     * shows the stop dialog; otherwise it shows the start dialog, including while the status is
     * still unknown.
     */
    private void initTitleBar() {
        toolbarHelper.setTitle(R.string.path_title);
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarHelper.setRightButton(R.drawable.path_setting, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tripStatus != null && tripStatus.getData() != null && tripStatus.getData().isHiddenTrip()) {
                    showStopRecordingDialog();
                } else {
                    showStartRecordingDialog();
                }

            }
        });
    }

    /**
     * Passes the Serializable trip at the clicked position to PathInfoActivity under the key
     * "trip", which PathInfoActivity reads in onCreate. This relies on trips being the list the
     * adapter displays.
     */
    private void openTripInfo(View v, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("trip", trips.get(position));
        jumpToActivityWithBundle(PathInfoActivity.class, bundle);
    }


    /**
     * Asks the server to hide trips. On a 200 answer it sets hiddenTrip to false locally, so the
     * title button next offers the start dialog. tripStatus and its Data are created if still
     * missing, because the status request may not have succeeded yet.
     */
    private void stopRecording() {
        VehicleApi.hideTrip(new ResultCallback() {
            @Override
            public void onSuccess(final Object data) {
                if (data instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) data;
                    if (httpResult.getCode() == 200) {
                        if (tripStatus == null) {
                            tripStatus = new TripStatus();
                        }
                        if (tripStatus.getData() == null) {
                            // Data is an inner class, so it needs an enclosing TripStatus
                            // instance; a separate new one is used for that here.
                            tripStatus.setData(new TripStatus().new Data());
                        }
                        tripStatus.getData().setHiddenTrip(false);

                        runOnUiThread(() -> {
                            ToastUtils.showText(PathActivity.this, "关闭成功");
                        });

                    } else {
                        runOnUiThread(() -> {
                            ToastUtils.showText(PathActivity.this, httpResult.optString("message"));
                        });
                    }
                }


            }

            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                runOnUiThread(() -> {
                    ToastUtils.showText(PathActivity.this, getString(R.string.network_error));
                });
            }
        });
    }

    /**
     * Mirrors stopRecording: calls showTrip and, on success, sets hiddenTrip to true, which the
     * title button reads as recording being on.
     */
    private void startRecording() {
        VehicleApi.showTrip(new ResultCallback() {
            @Override
            public void onSuccess(final Object data) {
                if (data instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) data;
                    if (httpResult.getCode() == 200) {
                        if (tripStatus == null) {
                            tripStatus = new TripStatus();
                        }
                        if (tripStatus.getData() == null) {
                            tripStatus.setData(new TripStatus().new Data());
                        }
                        tripStatus.getData().setHiddenTrip(true);
                        runOnUiThread(() -> {
                            ToastUtils.showText(PathActivity.this, "开启成功");
                        });

                    } else {
                        runOnUiThread(() -> {
                            ToastUtils.showText(PathActivity.this, httpResult.optString("message"));
                        });
                    }
                }


            }

            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                runOnUiThread(() -> {
                    ToastUtils.showText(PathActivity.this, getString(R.string.network_error));
                });
            }
        });
    }

    /**
     * Month pages from the fixed earliest date up to today. setupCalendar builds them once, and
     * they are reused each time the calendar is opened.
     */
    private List<PathCalendar> days;

    private void setupCalendar() {
        // The same earliest date bounds the previous-day button in onClick, so the two must stay
        // equal.
        days = CalendarUtils.buildMonthCalendars("2018-01-01", CalendarUtil.today());
        pathCalendarView.setData(days, tvDate.getText().toString());
    }


    /**
     * Confirmation before stopRecording: OK sends the request and dismisses the dialog, while
     * cancel only dismisses it.
     */
    private void showStopRecordingDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitleText("你要关闭行程轨迹记录吗？");
        dialog.setContentText("关闭后将不再记录新的行程轨迹");
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("关闭", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRecording();
                dialog.dismiss();
            }
        });
        dialog.showIfHidden();
    }


    /**
     * Confirmation before startRecording; requestTripStatus opens it when recording is off, and so
     * does the title button.
     */
    private void showStartRecordingDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitleText("你要开启行程轨迹记录吗？");
        dialog.setContentText("开启后将记录新的行程轨迹");
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("开启", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRecording();
                dialog.dismiss();
            }
        });
        dialog.showIfHidden();
    }


    /**
     * Handles the date bar and the day-step buttons registered in initViews. Opening the calendar
     * re-sends the month data with the current tvDate, so the highlighted day follows any stepping
     * done since.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_llayout_date:
                pathCalendarView.setData(days, tvDate.getText().toString());
                pathCalendarView.setVisibility(View.VISIBLE);
                break;
            case R.id.id_tv_pre_day:
                // Stepping back stops at the calendar's first day: on that day the click does
                // nothing and no request is sent.
                if (!"2018-01-01".equals(tvDate.getText().toString())) {
                    tvDate.setText(CalendarUtil.previousDay(tvDate.getText().toString()));
                    loadTrips("" + CalendarUtil.getDayStart(tvDate.getText().toString()),
                            "" + CalendarUtil.getDayEnd(tvDate.getText().toString()));
                }
                break;
            case R.id.id_tv_next_day:
                // Stepping forward stops at today, so no future day is ever requested.
                if (!CalendarUtil.isToday(tvDate.getText().toString())) {
                    tvDate.setText(CalendarUtil.nextDay(tvDate.getText().toString()));
                    loadTrips("" + CalendarUtil.getDayStart(tvDate.getText().toString()),
                            "" + CalendarUtil.getDayEnd(tvDate.getText().toString()));
                }
                break;
        }
    }


    /**
     * The order matters: register with EventBus before any cache event can arrive, set the layout
     * before the findViewById calls, and build the views before loadTrips uses them. The first
     * load covers from seven days ago to the end of today, wider than the single day shown in
     * tvDate, until the user picks or steps a date.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_path);
        StatusBarUtils.applyImmersive(this);
        initTitleBar();
        // Compares the trip type constant with cacheFileName, the same test onTypeChanged makes.
        typeMatched = AppConstants.TRIP_TYPE.equals(cacheFileName);
        initViews();
        loadTrips("" + CalendarUtils.getSevenDaysAgoStart(), "" + CalendarUtils.getTodayEnd());
        requestTripStatus();
    }

    /**
     * Unregisters the subscription made in onCreate, so EventBus no longer holds this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each start adds a one-shot layout listener, which removes itself on the first layout and
     * passes the measured list width to the adapter for sizing rows. It waits for that layout
     * because before the list is laid out its measured width is zero.
     */
    @Override
    public void onStart() {
        super.onStart();
        //测量recyclerView宽度，并在adapter中设置item的宽度
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = recyclerView.getMeasuredWidth();
                pathAdapter.setItemWidth(width);
            }
        });
    }
}
