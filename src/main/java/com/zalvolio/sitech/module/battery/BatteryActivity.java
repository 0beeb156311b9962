/*
 * Shows a car's battery screen: live range, odometer and charge level read from CarInfoManager,
 * plus history from the presenter, drawn as a state-of-charge line chart with charging stretches
 * overlaid and a consumption chart. onCreate picks the layout, binds views in initViews, registers
 * with EventBus and only then asks the presenter for data, because every later step writes into
 * views found there. showBatteryInfo pads the history, then hands it to bindBatteryData on the UI
 * thread, which reverses the lists and builds both charts. A car-status event re-reads the live
 * values through refreshCarInfo.
 */
package com.zalvolio.sitech.module.battery;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BatteryInfo;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.model.bean.ProductCategory;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.net.config.ApiConfig;
import com.zalvolio.sitech.presenter.BatteryPresenterImpl;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.NumberFormatUtils;

import app.carcontrol.CarInfoManager;
import app.session.UserInfoStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.StringUtils;
import common.ThreadUtils;

/**
 * Besides the presenter's view callbacks, it receives the classroom link's clicks and the chart
 * value and gesture callbacks; of the chart callbacks only onChartGestureEnd has a body.
 */
public class BatteryActivity extends BaseMvpActivity<BatteryInfoContract.BatteryPresenter> implements BatteryInfoContract.BatteryView,
        OnChartValueSelectedListener, OnChartGestureListener, View.OnClickListener {
    /**
     * State-of-charge chart: dataset 0 is the full SOC line, and datasets 1 onward are the
     * charging segments built by setupSocData.
     */
    private LineChart socChart;
    /**
     * Main SOC dataset, kept so a later setupSocData call can replace its values instead of
     * building a new one.
     */
    private LineDataSet socDataSet;
    /**
     * Holds the last charging-segment dataset created in setupSocData; each segment gets its own
     * dataset.
     */
    private LineDataSet chargingDataSet;
    /**
     * Consumption chart; setupChart100 places one point every 10 X units on a 0 to 90 axis.
     */
    private LineChart chart100;
    /**
     * Text for the top of chart100's Y scale, set to maxY in setupChart100; middleYText holds the
     * formatted half value.
     */
    private TextView maxYText;
    private TextView middleYText;
    private LineDataSet chart100DataSet;
    /**
     * Picked in turn by addSocDataSet from the current dataset count: with 0 datasets present the
     * first color is used, with 1 the second, with 2 the first again.
     */
    private int[] lineColors = new int[]{Color.parseColor("#5abdfc"), Color.parseColor("#eb73f6")};
    private TextView remainDistanceText;
    private TextView totalDistanceText;
    private TextView batteryPercentageText;
    private TextView temperatureText;
    private TextView batteryScoreText;
    /**
     * Row whose child TextViews each receive one weekday name in bindBatteryData.
     */
    private LinearLayout weekdayLayout;
    /**
     * Link to the battery classroom page; its clicks go to onClick.
     */
    private TextView classroomText;


    /**
     * When the consumption history is null or empty, replaces it with ten zero entries (sum 0.0,
     * odometer 0), so setupChart100 still draws a flat line from X 0 to 90. A null batteryInfo or
     * null data leaves everything unchanged.
     */
    private void fillConsumptionHistory(BatteryInfo batteryInfo) {
        if (batteryInfo != null && batteryInfo.getData() != null && (
                batteryInfo.getData().getConsumptionSum10HistoryDTO() == null
                        || batteryInfo.getData().getConsumptionSum10HistoryDTO().size() == 0)) {
            BatteryInfo info = new BatteryInfo();
            // The inner class needs an enclosing BatteryInfo instance, which is why a separate
            // info object is created here.
            BatteryInfo.ConsumptionSum10 consumptionSum10 = info.new ConsumptionSum10();
            consumptionSum10.setConsumptionSum(0.0);
            consumptionSum10.setOdometer(0);
            List<BatteryInfo.ConsumptionSum10> consumptionSum10List = new ArrayList<>();
            // All ten slots refer to this one object, so a change made through any slot shows in
            // every slot.
            for (int i = 0; i < 10; i++) {
                consumptionSum10List.add(consumptionSum10);
            }
            batteryInfo.getData().setConsumptionSum10HistoryDTO(consumptionSum10List);
        }

    }

    /**
     * Adds one more dashed, filled dataset to the SOC chart, colored from lineColors by the
     * current dataset count and tied to the right Y axis. When the chart holds no data yet nothing
     * is added, so setupSocData must have run first.
     */
    private void addSocDataSet(ArrayList<Entry> datas, String chargeStatus) {
        LineData lineData = (LineData) socChart.getData();
        if (lineData != null) {
            int count = lineData.getDataSetCount();
            LineDataSet set = new LineDataSet(datas, chargeStatus);
            set.setLineWidth(1.5f);
            set.setCircleRadius(3.5f);
            int color = lineColors[count % lineColors.length];
            set.setColor(color);
            set.setCircleColor(color);
            set.setHighLightColor(color);
            set.setValueTextSize(10.f);
            set.setDrawValues(false);
            set.setValueTextColor(color);
            set.enableDashedLine(10f, 5f, 0f);
            set.setDrawFilled(true);
            set.setFillColor(color);
            set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set.setDrawHighlightIndicators(false);
            lineData.addDataSet(set);
            // Both the data and the chart are notified so the chart's ranges are recalculated with
            // the new set before the redraw.
            lineData.notifyDataChanged();
            socChart.notifyDataSetChanged();
            // Limits the visible X span to 6 units.
            socChart.setVisibleXRangeMaximum(6);
            socChart.invalidate();
        }
    }

    // Pads the SOC history up to 56 points with full, non-charging entries
    private void padSocHistory(BatteryInfo batteryInfo) {
        // A null or empty history is left as it is; only a history with at least one point is
        // padded.
        if (batteryInfo != null && batteryInfo.getData() != null
                && batteryInfo.getData().getSocHistoryDTO() != null
                && batteryInfo.getData().getSocHistoryDTO().size() != 0) {
                List<BatteryInfo.SocHistoryDTO> socList = batteryInfo.getData().getSocHistoryDTO();
            // Example: 50 entries get 6 padding entries at indexes 50 to 55; bindBatteryData later
            // reverses the list, which moves the padding to indexes 0 to 5. The list must accept
            // add, because entries are appended in place.
            if (socList != null && socList.size() < 56) {
                for (int i = socList.size(); i < 56; i++) {
                    BatteryInfo socInfo =new BatteryInfo();
                    BatteryInfo.SocHistoryDTO socHistoryDTO = socInfo.new SocHistoryDTO();
                    socHistoryDTO.setCharging("No");
                    socHistoryDTO.setSoc(100);
                    batteryInfo.getData().getSocHistoryDTO().add(socHistoryDTO);
                }
            }
        }
    }

    // Groups charging points into segments; a segment ends with the first following non-charging point
    private List<ArrayList<Entry>> splitChargingSegments(List<BatteryInfo.SocHistoryDTO> socList) {
        // A null list gives null, not an empty list.
        if (socList == null) {
            return null;
        }
        List<ArrayList<Entry>> list = new ArrayList<>();
        ArrayList<Entry> socChargeList = new ArrayList<>();
        for (int j = 0; j < socList.size(); j++) {
            BatteryInfo.SocHistoryDTO socHistoryDTO = socList.get(j);
            if (socHistoryDTO != null) {
                // Only the exact text Yes counts as charging; any other value, including empty or
                // null, counts as not charging.
                if (!StringUtils.isEmpty(socHistoryDTO.getCharging()) && "Yes".equals(socHistoryDTO.getCharging())) {
                    // X is the index assigned in setupSocChart, which must run first so that
                    // segment points share X values with the main line, whose X is the list
                    // position.
                    socChargeList.add(new Entry(socHistoryDTO.getIndex(), socHistoryDTO.getSoc()));
                    // Looks one point ahead. A following charging point is added now and again on
                    // its own turn, so inner points of a run appear twice; a following
                    // non-charging point closes the segment. Example: flags No, Yes, Yes, No give
                    // the segment 1, 2, 2, 3.
                    if (j + 1 < socList.size()) {
                        socHistoryDTO = socList.get(j + 1);
                        // A null next point adds nothing and does not close the segment.
                        if (socHistoryDTO != null) {
                            if (!StringUtils.isEmpty(socHistoryDTO.getCharging()) && "Yes".equals(socHistoryDTO.getCharging())) {
                                socChargeList.add(new Entry(socHistoryDTO.getIndex(), socHistoryDTO.getSoc()));
                            } else {
                                // The closing non-charging point is kept so the segment joins back
                                // onto the main line.
                                socChargeList.add(new Entry(socHistoryDTO.getIndex(), socHistoryDTO.getSoc()));
                                list.add(socChargeList);
                                socChargeList = new ArrayList<>();
                                // Skips the closing point so it is not examined again; the loop's
                                // own increment then moves past it.
                                j++;
                            }
                        }
                    } else {
                        // The list ended inside a charging run, so the open segment is kept
                        // without a closing point.
                        list.add(socChargeList);
                    }
                }
            }
        }
        return list;
    }

    /**
     * titleBar comes from the base activity; its left button closes this screen.
     */
    private void initTitleBar() {
        titleBar.setTitle(getResources().getString(R.string.battery_title));
        titleBar.setLeftClickListener(this::onBackClick);
    }

    /**
     * Must run after setContentView, since every lookup searches the layout chosen in onCreate.
     */
    private void initViews() {
        maxYText = findViewById(R.id.id_tv_100max_y);
        // The shared toolbar is restyled for this screen: transparent background, back icon and
        // white title.
        View toolbar = findViewById(R.id.root_toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        ((ImageView) toolbar.findViewById(R.id.id_img_left)).setImageResource(R.drawable.ico_back);
        ((TextView) toolbar.findViewById(R.id.id_tv_maintitle)).setTextColor(Color.WHITE);
        middleYText = findViewById(R.id.id_tv_100middle_y);
        remainDistanceText = findViewById(R.id.id_tv_remain_distance);
        totalDistanceText = findViewById(R.id.id_tv_total_distance);
        batteryPercentageText = findViewById(R.id.id_tv_battery_percentage);
        temperatureText = findViewById(R.id.id_tv_battery_temperature);
        batteryScoreText = findViewById(R.id.id_tv_battery_score);
        weekdayLayout = findViewById(R.id.id_llayout_weekday);
        classroomText = findViewById(R.id.id_tv_battery_classroom);
        classroomText.setOnClickListener(this);
        socChart = findViewById(R.id.mLineChar);
        // The same isAevsCar check also chooses the layout in onCreate. For electric
        // vehicles, the kWh views are hidden here.
        if (CarInfoManager.getInstance().isAevsCar()) {
            findViewById(R.id.kwh_tip).setVisibility(View.GONE);
            findViewById(R.id.kwh_frame).setVisibility(View.GONE);
        }
        // After 100 ms, clears the chart library's no-data message so an empty chart shows
        // nothing; a Handler built with no argument posts to the creating thread's looper, here
        // the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                socChart.setNoDataText("");
                socChart.invalidate();
            }
        }, 100);
        chart100 = findViewById(R.id.mLineChar100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chart100.setNoDataText("");
                chart100.invalidate();
            }
        }, 100);

        // Live values are shown straight away from the cached car info, before any history
        // arrives.
        refreshCarInfo();
    }

    /**
     * Styles the SOC chart and fills it from socList, which has already been reversed by
     * bindBatteryData and padded to at least 56 points by padSocHistory, matching X indexes 0 to
     * 55.
     */
    private void setupSocChart(String[] dateArray, List<BatteryInfo.SocHistoryDTO> socList) {
        int Alpha = getResources().getColor(R.color.battery_chart_line);
        socChart.setDrawGridBackground(false);
        socChart.getDescription().setEnabled(false);
        socChart.setTouchEnabled(false);
        socChart.setDragEnabled(false);
        socChart.setScaleEnabled(false);
        socChart.setPinchZoom(true);

        LimitLine ll2 = new LimitLine(10f, "标记");
        ll2.setLineWidth(4f);
        ll2.enableDashedLine(10f, 10f, 0f);
        ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        ll2.setTextSize(10f);

        XAxis xAxis = socChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.battery_chart_text));
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setAxisMaximum(55);
        xAxis.setAxisMinimum(0.5f);
        xAxis.setDrawGridLines(false);
        String[] defaults = {"" + "周一", "" + "周二", "" + "周三", "" + "周四", "" + "周五", "" + "周六", "" + "周日",};
        xAxis.setValueFormatter(new WeekdayValueFormatter(defaults));
        // This second setTextColor replaces the first, so the formatter's weekday labels use
        // R.color.transparent; the weekday row in weekdayLayout is filled separately in
        // bindBatteryData.
        xAxis.setTextColor(getResources().getColor(R.color.transparent));
        xAxis.setGridColor(Alpha);
        ll2.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        LimitLine normalLine = new LimitLine(150f, "优秀");
        normalLine.setLineWidth(4f);
        normalLine.enableDashedLine(10f, 10f, 0f);
        normalLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        normalLine.setTextSize(10f);

        LimitLine poorLine = new LimitLine(30f, "不及格");
        poorLine.setLineWidth(4f);
        poorLine.enableDashedLine(10f, 10f, 0f);
        poorLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        poorLine.setTextSize(10f);

        // The variable names are crossed: after these lines the chart's left axis is enabled and
        // held in rightAxis, while the right axis is disabled, so all Y settings below apply to
        // the left axis.
        YAxis leftAxis = socChart.getAxisLeft();
        leftAxis.setEnabled(false);
        YAxis rightAxis = socChart.getAxisLeft();
        rightAxis.setEnabled(true);
        leftAxis = socChart.getAxisRight();
        leftAxis.setEnabled(false);
        rightAxis.removeAllLimitLines();
        rightAxis.setTextColor(getResources().getColor(R.color.battery_chart_text));
        rightAxis.setAxisLineColor(Alpha);
        rightAxis.setAxisLineWidth(0.5f);
        rightAxis.setDrawGridLines(false);
        // SOC values run 0 to 100; the top at 110 leaves headroom, and granularity 33 keeps labels
        // at least 33 apart.
        rightAxis.setAxisMaximum(110.f);
        rightAxis.setAxisMinimum(0);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setGranularity(33);
        rightAxis.enableGridDashedLine(10, 0, 0);
        rightAxis.setGridColor(Alpha);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawLimitLinesBehindData(true);
        String[] defaultSoc = {"", "", "",};

        rightAxis.setValueFormatter(new BatteryLevelFormatter(defaultSoc));
        ArrayList<Entry> values = new ArrayList<>();
        // Each point's index is set to its list position, so splitChargingSegments gives charging
        // points the same X as the main line.
        for (int i = 0; i < socList.size(); i++) {
            if (socList.get(i) != null) {
                socList.get(i).setIndex(i);
            }
        }
        List<ArrayList<Entry>> valueChargeList = new ArrayList<>();
        // Main line: one entry per non-null point, with X equal to the list position.
        for (int j = 0; j < socList.size(); j++) {
            BatteryInfo.SocHistoryDTO socHistoryDTO = socList.get(j);
            if (socHistoryDTO != null) {
                values.add(new Entry(j, socHistoryDTO.getSoc()));
            }
        }
        valueChargeList = splitChargingSegments(socList);
        setupSocData(values, valueChargeList);
        Legend l = socChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        // These passes cover every dataset, charging segments included: horizontal Bezier curves,
        // no point circles and no value labels.
        List<ILineDataSet> iLineDataSets = ((LineData) socChart.getData()).getDataSets();
        for (ILineDataSet iLineDataSet : iLineDataSets) {
            LineDataSet lineDataSet = (LineDataSet) iLineDataSet;
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        }
        socChart.invalidate();

        iLineDataSets = ((LineData) socChart.getData()).getDataSets();
        for (ILineDataSet iLineDataSet : iLineDataSets) {
            LineDataSet lineDataSet = (LineDataSet) iLineDataSet;
            lineDataSet.setDrawCircles(false);
        }
        socChart.invalidate();

        iLineDataSets = ((LineData) socChart.getData()).getDataSets();
        for (ILineDataSet iLineDataSet : iLineDataSets) {
            LineDataSet lineDataSet = (LineDataSet) iLineDataSet;
            lineDataSet.setDrawValues(false);
        }
        socChart.invalidate();
    }

    /**
     * Styles the consumption chart with a Y axis from 0 to maxY and fills it from consumptionList,
     * one point per entry at X equal to index times 10; ten entries span X 0 to 90, the axis
     * maximum.
     */
    private void setupChart100(int maxY, List<BatteryInfo.ConsumptionSum10> consumptionList) {
        int Alpha = getResources().getColor(R.color.battery_chart_line_100);
        chart100.setDrawGridBackground(false);
        chart100.getDescription().setEnabled(false);
        chart100.setTouchEnabled(false);// 设置是否可以触摸
        chart100.setDragEnabled(false);// 是否可以拖拽
        chart100.setScaleEnabled(false);// 是否可以缩放
        chart100.setPinchZoom(true);

        LimitLine ll2 = new LimitLine(10f, "标记");
        ll2.setLineWidth(4f);
        ll2.enableDashedLine(10f, 10f, 0f);
        ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        ll2.setTextSize(10f);

        XAxis xAxis = chart100.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The X axis is not drawn at all.
        xAxis.setEnabled(false);
        xAxis.enableGridDashedLine(10, 10, 0f);
        xAxis.setAxisMaximum(90.f);
        xAxis.setAxisMinimum(0);
        xAxis.setDrawGridLines(false);

        ll2.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        LimitLine normalLine = new LimitLine(150f, "优秀");
        normalLine.setLineWidth(4f);
        normalLine.enableDashedLine(10f, 10f, 0f);
        normalLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        normalLine.setTextSize(10f);

        LimitLine poorLine = new LimitLine(30f, "不及格");
        poorLine.setLineWidth(4f);
        poorLine.enableDashedLine(10f, 10f, 0f);
        poorLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        poorLine.setTextSize(10f);

        // Right axis disabled; the left axis takes all the Y settings below.
        YAxis leftAxis = chart100.getAxisRight();
        leftAxis.setEnabled(false);
        leftAxis = chart100.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.removeAllLimitLines();
        leftAxis.setTextColor(getResources().getColor(R.color.battery_chart_text));
        // The axis top and the maxYText label come from the same maxY, so the text scale matches
        // the drawn scale; with maxY 40 the label reads 40 and middleYText shows what
        // formatHalfValue returns for 40.
        leftAxis.setAxisMaximum(maxY);
        maxYText.setText(maxY + "");
        middleYText.setText(NumberFormatUtils.formatHalfValue(maxY));
        leftAxis.setAxisMinimum(0);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setGranularity(33);
        leftAxis.enableGridDashedLine(10, 0, 0);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setGridColor(Alpha);
        leftAxis.setAxisLineColor(Alpha);
        leftAxis.setAxisLineWidth(0.5f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        String[] defaultGoods = {"", "", "",};

        leftAxis.setValueFormatter(new BatteryLevelLabelFormatter(defaultGoods));
        ArrayList<Entry> values2 = new ArrayList<>();
        for (int i = 0; i < consumptionList.size(); i++) {
            BatteryInfo.ConsumptionSum10 consumptionSum10 = consumptionList.get(i);
            if (consumptionSum10 != null) {
                // A null entry is skipped but still advances i, so later points keep their X: a
                // null at index 3 leaves a gap between X 20 and X 40.
                values2.add(new Entry(i * 10, (float) (consumptionSum10.getConsumptionSum())));

            }
        }
        setupChart100Data(values2);

        Legend l = chart100.getLegend();
        l.setForm(Legend.LegendForm.LINE);// 示例样式 的形状
        // Same styling passes as the SOC chart, here on chart100's single dataset.
        List<ILineDataSet> iLineDataSets = ((LineData) chart100.getData()).getDataSets();
        for (ILineDataSet iLineDataSet : iLineDataSets) {
            LineDataSet lineDataSet = (LineDataSet) iLineDataSet;
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);// 设置曲线为贝塞尔曲线
        }
        chart100.invalidate();

        iLineDataSets = ((LineData) chart100.getData()).getDataSets();
        for (ILineDataSet iLineDataSet : iLineDataSets) {
            LineDataSet lineDataSet = (LineDataSet) iLineDataSet;
            lineDataSet.setDrawCircles(false);
        }
        chart100.invalidate();

        iLineDataSets = ((LineData) chart100.getData()).getDataSets();
        for (ILineDataSet iLineDataSet : iLineDataSets) {
            LineDataSet lineDataSet = (LineDataSet) iLineDataSet;
            lineDataSet.setDrawValues(false);
        }
        chart100.invalidate();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Runs on the UI thread. Temperature and score are set before the try, so they show even if a
     * later step throws; any exception inside, for example fewer weekdays than TextViews in
     * weekdayLayout, only prints a stack trace and leaves both charts unbuilt.
     */
    private void bindBatteryData(BatteryInfo.Data data) {
        temperatureText.setText(data.getAverageBatteryTem());
        // Concatenating with an empty string hands setText a string whatever the getter returns,
        // so a number is never read as a resource id.
        batteryScoreText.setText("" + data.getSohBatteryHealthStatus());
        try {
            // Both lists are reversed in place, changing the data object itself; binding the same
            // object twice would restore the original order.
            Collections.reverse(data.getWeekdays());
            for (int i = 0; i < weekdayLayout.getChildCount(); i++) {
                TextView textView = (TextView) weekdayLayout.getChildAt(i);
                textView.setText((CharSequence) data.getWeekdays().get(i));
            }
            // After this reversal the padding appended by padSocHistory sits at the start of the
            // list.
            Collections.reverse(data.getSocHistoryDTO());
            this.setupSocChart(null, data.getSocHistoryDTO());
            this.setupChart100(data.getConsumptionY(), data.getConsumptionSum10HistoryDTO());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached car info; a null car leaves the three texts unchanged. Only the top level
     * is checked, so vehicleStat, battery and mileage must be present.
     */
    private void refreshCarInfo() {
        CarBeanV2 ci = CarInfoManager.getInstance().getCarInfo();
        if (ci != null) {
            String remainDistance = ci.getVehicleStat().getBattery().getDistanceToEmpty();
            remainDistanceText.setText(remainDistance);
            String totalDistance = ci.getVehicleStat().getMileage().getOdometer();
            totalDistanceText.setText(totalDistance);
            // The charge level gets a percent sign, so 80 becomes 80%.
            String batteryPercentage = ci.getVehicleStat().getBattery().getStateOfCharge() + "%";
            batteryPercentageText.setText(batteryPercentage);
        }
    }

    /**
     * Two paths: if the chart already holds datasets, only dataset 0 takes the new values and any
     * charging datasets keep their old entries; otherwise a new LineData is built with the main
     * line at index 0 and one dataset per charging segment after it.
     */
    private void setupSocData(ArrayList<Entry> values, List<ArrayList<Entry>> valueChargeList) {
        if (socChart.getData() != null && ((LineData) socChart.getData()).getDataSetCount() > 0) {
            socDataSet = (LineDataSet) ((LineData) socChart.getData()).getDataSetByIndex(0);
            socDataSet.setValues(values);
            ((LineData) socChart.getData()).notifyDataChanged();
            socChart.notifyDataSetChanged();
        } else {
            socDataSet = new LineDataSet(values, "");
            socDataSet.enableDashedLine(10f, 5f, 0f);
            socDataSet.setColor(getResources().getColor(R.color.charging_text));
            socDataSet.setCircleColor(Color.BLACK);
            socDataSet.setLineWidth(1f);
            socDataSet.setCircleRadius(3f);
            socDataSet.setDrawCircleHole(false);
            socDataSet.setValueTextSize(9f);
            socDataSet.setValueTextColor(Color.YELLOW);
            socDataSet.setDrawFilled(true);
            socDataSet.setFormLineWidth(0.f);
            socDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
            socDataSet.setFormSize(0.f);
            // On API 18 and up the area under the line is filled with a drawable; older versions
            // use a plain black fill instead.
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.battery_chart_bg);
                socDataSet.setFillDrawable(drawable);
            } else {
                socDataSet.setFillColor(Color.BLACK);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(socDataSet);
            // Segments are added in the order splitChargingSegments produced them, so segment i
            // becomes dataset i + 1; null segments are skipped.
            for (int i = 0; i < valueChargeList.size(); i++) {
                ArrayList<Entry> values1 = valueChargeList.get(i);
                if (values1 != null) {
                    if (socChart.getData() != null && ((LineData) socChart.getData()).getDataSetCount() > 0) {
                        chargingDataSet = (LineDataSet) ((LineData) socChart.getData()).getDataSetByIndex(i + 1);
                        chargingDataSet.setValues(values1);
                        ((LineData) socChart.getData()).notifyDataChanged();
                        socChart.notifyDataSetChanged();
                    } else {
                        // Each segment is styled like the main line but filled with the charging
                        // background drawable.
                        chargingDataSet = new LineDataSet(values1, "");
                        socDataSet.notifyDataSetChanged();
                        chargingDataSet.enableDashedLine(10f, 5f, 0f);
                        chargingDataSet.setCircleColor(Color.BLACK);
                        chargingDataSet.setLineWidth(1f);
                        chargingDataSet.setCircleRadius(3f);
                        chargingDataSet.setDrawCircleHole(false);
                        chargingDataSet.setValueTextSize(9f);
                        chargingDataSet.setValueTextColor(Color.YELLOW);
                        chargingDataSet.setDrawFilled(true);
                        chargingDataSet.setFormLineWidth(0.f);
                        chargingDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
                        chargingDataSet.setFormSize(0.f);
                        if (Utils.getSDKInt() >= 18) {
                            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.battery_chart_charging_bg);
                            chargingDataSet.setFillDrawable(drawable);
                        } else {
                            chargingDataSet.setFillColor(Color.BLACK);
                        }
                        dataSets.add(chargingDataSet);
                    }
                }
            }
            // setData runs once with all datasets, after which the styling passes in setupSocChart
            // can read them.
            LineData lineData = new LineData(dataSets);
            socChart.setData(lineData);
        }
    }

    /**
     * Same two paths as setupSocData for a single dataset: either dataset 0 takes the new values,
     * or it is built with the consumption fill drawable and set as new LineData.
     */
    private void setupChart100Data(ArrayList<Entry> values) {
        if (chart100.getData() != null && ((LineData) chart100.getData()).getDataSetCount() > 0) {
            chart100DataSet = (LineDataSet) ((LineData) chart100.getData()).getDataSetByIndex(0);
            chart100DataSet.setValues(values);
            ((LineData) chart100.getData()).notifyDataChanged();
            chart100.notifyDataSetChanged();
        } else {
            chart100DataSet = new LineDataSet(values, "");
            chart100DataSet.enableDashedLine(10f, 5f, 0f);
            chart100DataSet.setColor(getResources().getColor(R.color.battery_chart_bg));
            chart100DataSet.setCircleColor(Color.BLACK);
            chart100DataSet.setLineWidth(1f);
            chart100DataSet.setCircleRadius(3f);
            chart100DataSet.setDrawCircleHole(false);
            chart100DataSet.setValueTextSize(9f);
            chart100DataSet.setValueTextColor(Color.YELLOW);
            chart100DataSet.setDrawFilled(true);
            chart100DataSet.setFormLineWidth(0.f);
            chart100DataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
            chart100DataSet.setFormSize(0.f);

            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.battery_chart_100_bg);
                chart100DataSet.setFillDrawable(drawable);
            } else {
                chart100DataSet.setFillColor(Color.BLACK);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(chart100DataSet);
            LineData lineData = new LineData(dataSets);
            chart100.setData(lineData);
        }

    }


    /**
     * Supplies the presenter that onCreate later asks for battery data through the inherited
     * presenter field.
     */
    @Override
    protected BatteryInfoContract.BatteryPresenter createPresenter() {
        return new BatteryPresenterImpl();
    }

    /**
     * Presenter callback with the history. Padding and zero-filling run on the calling thread
     * before the view work moves to the UI thread, so bindBatteryData gets a non-empty consumption
     * list and a SOC list of at least 56 points unless it was empty. Null info or null data shows
     * nothing.
     */
    @Override
    public void showBatteryInfo(BatteryInfo batteryInfo) {
        padSocHistory(batteryInfo);
        fillConsumptionHistory(batteryInfo);
        if (batteryInfo != null && batteryInfo.getData() != null) {
            BatteryInfo.Data data = batteryInfo.getData();
            ThreadUtils.runOnUiThread(() -> bindBatteryData(data));
        }
    }

    @Override
    public void openPage(Class clazz) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Opens the battery classroom page in WebActivity, passing the URL and the current access
     * token as extras under the keys openUrl and token; clicks on other views do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_tv_battery_classroom) {
            Bundle bundle = new Bundle();
            bundle.putString("openUrl", ApiConfig.BATTERY_CLASSROOM_URL);
            bundle.putString("token", UserInfoStore.getInstance().getAccessToken());
            Intent webIntent = new Intent(this, WebActivity.class);
            webIntent.putExtras(bundle);
            this.startActivity(webIntent);
        }
    }

    /**
     * Order matters: the layout is set before views are looked up, and the views exist before the
     * presenter request whose result writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CarInfoManager.getInstance().isAevsCar() ? R.layout.activity_battery_aev : R.layout.activity_battery);
        StatusBarUtils.initStatusBar(this);
        initTitleBar();
        initViews();
        // EventBus throws if a subscriber registers twice, so the registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter.requestBatteryInfo();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so car-status events stop reaching this screen once it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so refreshCarInfo can touch views directly; events with any
     * other tag are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataMessageEvent event) {
        if ("car_status_mqtt_0".equals(event.getTag())) {
            refreshCarInfo();
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void showProductCategory(ProductCategory category) {

    }


    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    /**
     * Clears any highlighted SOC point when a gesture other than a single tap ends.
     */
    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            socChart.highlightValues(null);
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }
}
