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
import com.github.mikephil.charting.data.k_2;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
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

public class BatteryActivity extends BaseMvpActivity<BatteryContract.BatteryPresenter> implements BatteryContract.BatteryView,
        OnChartValueSelectedListener, OnChartGestureListener, View.OnClickListener {
    private LineChart socChart;
    private LineDataSet socDataSet;
    private LineDataSet chargingDataSet;
    private LineChart chart100;
    private TextView maxYText;
    private TextView middleYText;
    private LineDataSet chart100DataSet;
    /**
     * Two colors that addSocDataSet alternates between according to how many data sets the chart
     * already has.
     */
    private int[] lineColors = new int[]{Color.parseColor("#5abdfc"), Color.parseColor("#eb73f6")};
    private TextView remainDistanceText;
    private TextView totalDistanceText;
    private TextView batteryPercentageText;
    private TextView temperatureText;
    private TextView batteryScoreText;
    private LinearLayout weekdayLayout;
    private TextView classroomText;


    /**
     * Acts only when data is present and the consumption list is null or empty. It then installs
     * ten zero entries so chart100 still gets a flat line to draw.
     */
    private void fillConsumptionHistory(BatteryInfo batteryInfo) {
        if (batteryInfo != null && batteryInfo.getData() != null && (
                batteryInfo.getData().getConsumptionSum10HistoryDTO() == null
                        || batteryInfo.getData().getConsumptionSum10HistoryDTO().size() == 0)) {
            // This instance exists only to serve as the outer instance for the inner
            // ConsumptionSum10 class.
            BatteryInfo info = new BatteryInfo();
            BatteryInfo.ConsumptionSum10 consumptionSum10 = info.new ConsumptionSum10();
            consumptionSum10.setConsumptionSum(0.0);
            consumptionSum10.setOdometer(0);
            List<BatteryInfo.ConsumptionSum10> consumptionSum10List = new ArrayList<>();
            // The same object is added ten times, so all ten list slots share one instance.
            for (int i = 0; i < 10; i++) {
                consumptionSum10List.add(consumptionSum10);
            }
            batteryInfo.getData().setConsumptionSum10HistoryDTO(consumptionSum10List);
        }

    }

    /**
     * Does nothing if the chart has no data yet. The color comes from lineColors by count modulo
     * its length. For example, a count of 3 gives index 1, the second color.
     */
    private void addSocDataSet(ArrayList<Entry> datas, String chargeStatus) {
        k_2 lineData = (LineData) socChart.getData();
        if (lineData != null) {
            int count = lineData.m();
            LineDataSet set = new LineDataSet(datas, chargeStatus);
            set.e2(1.5f);
            set.r2(3.5f);
            int color = lineColors[count % lineColors.length];
            set.w1(color);
            set.l2(color);
            set.R1(color);
            set.I(10.f);
            set.X(false);
            set.w0(color);
            set.U1(10f, 5f, 0f);
            set.M0(true);
            set.c2(color);
            set.d(YAxis.AxisDependency.RIGHT);
            set.X1(false);
            lineData.a(set);
            lineData.E();
            socChart.O();
            socChart.setVisibleXRangeMaximum(6);
            socChart.invalidate();
        }
    }

    // Pads the SOC history up to 56 points with full, non-charging entries
    private void padSocHistory(BatteryInfo batteryInfo) {
        // A null or empty SOC list is left untouched, and nothing is padded in that case.
        if (batteryInfo != null && batteryInfo.getData() != null
                && batteryInfo.getData().getSocHistoryDTO() != null
                && batteryInfo.getData().getSocHistoryDTO().size() != 0) {
                List<BatteryInfo.SocHistoryDTO> socList = batteryInfo.getData().getSocHistoryDTO();
            // Lists with 56 or more entries are never trimmed.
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
        // Returns null for a null list. Each segment holds Entry objects built from getIndex(), so
        // indexes must be set before this is called.
        if (socList == null) {
            return null;
        }
        List<ArrayList<Entry>> list = new ArrayList<>();
        ArrayList<Entry> socChargeList = new ArrayList<>();
        for (int j = 0; j < socList.size(); j++) {
            BatteryInfo.SocHistoryDTO socHistoryDTO = socList.get(j);
            if (socHistoryDTO != null) {
                // Only the exact string "Yes" marks a charging point. Null, empty or any other
                // value counts as not charging.
                if (!StringUtils.isEmpty(socHistoryDTO.getCharging()) && "Yes".equals(socHistoryDTO.getCharging())) {
                    socChargeList.add(new Entry(socHistoryDTO.getIndex(), socHistoryDTO.getSoc()));
                    // When the next point is not charging, it is still appended to the segment.
                    // This lets the segment end on the first discharge point before a new list
                    // starts.
                    if (j + 1 < socList.size()) {
                        socHistoryDTO = socList.get(j + 1);
                        if (socHistoryDTO != null) {
                            if (!StringUtils.isEmpty(socHistoryDTO.getCharging()) && "Yes".equals(socHistoryDTO.getCharging())) {
                                socChargeList.add(new Entry(socHistoryDTO.getIndex(), socHistoryDTO.getSoc()));
                            } else {
                                socChargeList.add(new Entry(socHistoryDTO.getIndex(), socHistoryDTO.getSoc()));
                                list.add(socChargeList);
                                socChargeList = new ArrayList<>();
                                j++;
                            }
                        }
                    } else {
                        // A charging point at the very end of the list closes its segment with no
                        // trailing non-charging point.
                        list.add(socChargeList);
                    }
                }
            }
        }
        return list;
    }

    private void initToolbar() {
        titleBar.setTitle(getResources().getString(R.string.battery_title));
        titleBar.setLeftClickListener(this::onBackClick);
    }

    private void initViews() {
        maxYText = findViewById(R.id.id_tv_100max_y);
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
        // The same isElectricVehicle check also chooses the layout in onCreate. For electric
        // vehicles, the kWh views are hidden here.
        if (CarInfoManager.getInstance().isElectricVehicle()) {
            findViewById(R.id.kwh_tip).setVisibility(View.GONE);
            findViewById(R.id.kwh_frame).setVisibility(View.GONE);
        }
        // After 100 ms, both charts clear their no-data text. An empty chart then shows nothing
        // while the load is pending.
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

        // Fills the distance and charge texts from cached car info before the presenter load
        // finishes.
        refreshCarInfo();
    }

    private void setupSocChart(String[] dateArray, List<BatteryInfo.SocHistoryDTO> socList) {
        int Alpha = getResources().getColor(R.color.battery_chart_line);
        socChart.setDrawGridBackground(false);
        socChart.getDescription().g(false);
        socChart.setTouchEnabled(false);
        socChart.setDragEnabled(false);
        socChart.setScaleEnabled(false);
        socChart.setPinchZoom(true);

        LimitLine ll2 = new LimitLine(10f, "标记");
        ll2.z(4f);
        ll2.n(10f, 10f, 0f);
        ll2.x(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        ll2.i(10f);

        XAxis xAxis = socChart.getXAxis();
        xAxis.A0(XAxis.XAxisPosition.BOTTOM);
        xAxis.h(getResources().getColor(R.color.battery_chart_text));
        xAxis.r(10f, 10f, 0f);
        xAxis.c0(55);
        xAxis.e0(0.5f);
        xAxis.h0(false);
        String[] defaults = {"" + "周一", "" + "周二", "" + "周三", "" + "周四", "" + "周五", "" + "周六", "" + "周日",};
        xAxis.u0(new AvatarLoader(defaults));
        xAxis.h(getResources().getColor(R.color.transparent));
        xAxis.Y(Alpha);
        ll2.x(LimitLine.LimitLabelPosition.LEFT_TOP);
        LimitLine normalLine = new LimitLine(150f, "优秀");
        normalLine.z(4f);
        normalLine.n(10f, 10f, 0f);
        normalLine.x(LimitLine.LimitLabelPosition.RIGHT_TOP);
        normalLine.i(10f);

        LimitLine poorLine = new LimitLine(30f, "不及格");
        poorLine.z(4f);
        poorLine.n(10f, 10f, 0f);
        poorLine.x(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        poorLine.i(10f);

        YAxis leftAxis = socChart.getAxisLeft();
        leftAxis.g(false);
        YAxis rightAxis = socChart.getAxisLeft();
        rightAxis.g(true);
        leftAxis = socChart.getAxisRight();
        leftAxis.g(false);
        rightAxis.U();
        rightAxis.h(getResources().getColor(R.color.battery_chart_text));
        rightAxis.n0(Alpha);
        rightAxis.p0(0.5f);
        rightAxis.h0(false);
        rightAxis.c0(110.f);
        rightAxis.e0(0);
        rightAxis.m0(true);
        rightAxis.l0(33);
        rightAxis.r(10, 0, 0);
        rightAxis.Y(Alpha);
        rightAxis.N0(false);
        rightAxis.k0(true);
        String[] defaultSoc = {"", "", "",};

        rightAxis.u0(new RecommendTitleViewHolder(defaultSoc));
        ArrayList<Entry> values = new ArrayList<>();
        // Indexes must be assigned before splitChargingSegments runs, because it reads getIndex()
        // for its x values. socList must be non-null here.
        for (int i = 0; i < socList.size(); i++) {
            if (socList.get(i) != null) {
                socList.get(i).setIndex(i);
            }
        }
        List<ArrayList<Entry>> valueChargeList = new ArrayList<>();
        for (int j = 0; j < socList.size(); j++) {
            BatteryInfo.SocHistoryDTO socHistoryDTO = socList.get(j);
            if (socHistoryDTO != null) {
                // The x value is the list position j, the same number given to setIndex. This puts
                // the full line and the charging segments on one x scale. A null element gets no
                // entry but still uses up its position.
                values.add(new Entry(j, socHistoryDTO.getSoc()));
            }
        }
        // The segments go to setupSocData after the full line, so the full line becomes data set
        // 0.
        valueChargeList = splitChargingSegments(socList);
        setupSocData(values, valueChargeList);
        // These passes read the chart data back and apply each change to every data set, including
        // the charging segments. They rely on setupSocData having left data on the chart.
        Legend l = socChart.getLegend();
        l.T(Legend.LegendForm.LINE);
        List<t4.f_2> iLineDataSets = ((LineData) socChart.getData()).q();
        for (t4.f_2 iLineDataSet : iLineDataSets) {
            LineDataSet lineDataSet = (LineDataSet) iLineDataSet;
            lineDataSet.x2(LineDataSet.Mode.HORIZONTAL_BEZIER);
        }
        socChart.invalidate();

        iLineDataSets = ((LineData) socChart.getData()).q();
        for (t4.f_2 iLineDataSet : iLineDataSets) {
            LineDataSet lineDataSet = (LineDataSet) iLineDataSet;
            lineDataSet.v2(false);
        }
        socChart.invalidate();

        iLineDataSets = ((LineData) socChart.getData()).q();
        for (t4.f_2 iLineDataSet : iLineDataSets) {
            LineDataSet lineDataSet = (LineDataSet) iLineDataSet;
            lineDataSet.X(false);
        }
        socChart.invalidate();
    }

    /**
     * maxY is used both as the left axis value and as the text of the top label. The middle label
     * comes from formatMiddleValue(maxY).
     */
    private void setupChart100(int maxY, List<BatteryInfo.ConsumptionSum10> consumptionList) {
        int Alpha = getResources().getColor(R.color.battery_chart_line_100);
        chart100.setDrawGridBackground(false);
        chart100.getDescription().g(false);
        chart100.setTouchEnabled(false);// 设置是否可以触摸
        chart100.setDragEnabled(false);// 是否可以拖拽
        chart100.setScaleEnabled(false);// 是否可以缩放
        chart100.setPinchZoom(true);

        LimitLine ll2 = new LimitLine(10f, "标记");
        ll2.z(4f);
        ll2.n(10f, 10f, 0f);
        ll2.x(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        ll2.i(10f);

        XAxis xAxis = chart100.getXAxis();
        xAxis.A0(XAxis.XAxisPosition.BOTTOM);
        xAxis.g(false);
        xAxis.r(10, 10, 0f);
        xAxis.c0(90.f);
        xAxis.e0(0);
        xAxis.h0(false);

        ll2.x(LimitLine.LimitLabelPosition.LEFT_TOP);
        LimitLine normalLine = new LimitLine(150f, "优秀");
        normalLine.z(4f);
        normalLine.n(10f, 10f, 0f);
        normalLine.x(LimitLine.LimitLabelPosition.RIGHT_TOP);
        normalLine.i(10f);

        LimitLine poorLine = new LimitLine(30f, "不及格");
        poorLine.z(4f);
        poorLine.n(10f, 10f, 0f);
        poorLine.x(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        poorLine.i(10f);

        YAxis leftAxis = chart100.getAxisRight();
        leftAxis.g(false);
        leftAxis = chart100.getAxisLeft();
        leftAxis.g(true);
        leftAxis.U();
        leftAxis.h(getResources().getColor(R.color.battery_chart_text));
        leftAxis.c0(maxY);
        maxYText.setText(maxY + "");
        middleYText.setText(NumberFormatUtils.formatMiddleValue(maxY));
        leftAxis.e0(0);
        leftAxis.m0(true);
        leftAxis.l0(33);
        leftAxis.r(10, 0, 0);
        leftAxis.N0(false);
        leftAxis.Y(Alpha);
        leftAxis.n0(Alpha);
        leftAxis.p0(0.5f);
        leftAxis.h0(false);
        leftAxis.k0(true);
        String[] defaultGoods = {"", "", "",};

        leftAxis.u0(new RecommendGoodsViewHolder(defaultGoods));
        ArrayList<Entry> values2 = new ArrayList<>();
        for (int i = 0; i < consumptionList.size(); i++) {
            BatteryInfo.ConsumptionSum10 consumptionSum10 = consumptionList.get(i);
            if (consumptionSum10 != null) {
                // Entry i sits at x = i * 10. For example, ten entries fall at 0, 10, …, 90. A
                // null element leaves a gap of 10 on the x scale.
                values2.add(new Entry(i * 10, (float) (consumptionSum10.getConsumptionSum())));

            }
        }
        setupChart100Data(values2);

        Legend l = chart100.getLegend();
        l.T(Legend.LegendForm.LINE);// 示例样式 的形状
        List<t4.f_2> iLineDataSets = ((LineData) chart100.getData()).q();
        for (t4.f_2 iLineDataSet : iLineDataSets) {
            LineDataSet lineDataSet = (LineDataSet) iLineDataSet;
            lineDataSet.x2(LineDataSet.Mode.HORIZONTAL_BEZIER);// 设置曲线为贝塞尔曲线
        }
        chart100.invalidate();

        iLineDataSets = ((LineData) chart100.getData()).q();
        for (t4.f_2 iLineDataSet : iLineDataSets) {
            LineDataSet lineDataSet = (LineDataSet) iLineDataSet;
            lineDataSet.v2(false);
        }
        chart100.invalidate();

        iLineDataSets = ((LineData) chart100.getData()).q();
        for (t4.f_2 iLineDataSet : iLineDataSets) {
            LineDataSet lineDataSet = (LineDataSet) iLineDataSet;
            lineDataSet.X(false);
        }
        chart100.invalidate();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Reverses getWeekdays() and getSocHistoryDTO() in place, so the lists held by data change. A
     * second call with the same data flips them back to their original order.
     */
    private void bindBatteryData(BatteryInfo.Data data) {
        temperatureText.setText(data.getAverageBatteryTem());
        batteryScoreText.setText("" + data.getSohBatteryHealthStatus());
        // Any exception here is only printed. If there are fewer weekday entries than child views,
        // or a child is not a TextView, the remaining steps are skipped and neither chart is set
        // up. Texts already assigned stay as they are.
        try {
            Collections.reverse(data.getWeekdays());
            for (int i = 0; i < weekdayLayout.getChildCount(); i++) {
                TextView textView = (TextView) weekdayLayout.getChildAt(i);
                textView.setText((CharSequence) data.getWeekdays().get(i));
            }
            Collections.reverse(data.getSocHistoryDTO());
            this.setupSocChart(null, data.getSocHistoryDTO());
            this.setupChart100(data.getConsumptionY(), data.getConsumptionSum10HistoryDTO());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the car info itself is checked for null. Its vehicle stat, battery and mileage are
     * assumed present whenever it exists.
     */
    private void refreshCarInfo() {
        CarBeanV2 ci = CarInfoManager.getInstance().getCarInfo();
        if (ci != null) {
            String remainDistance = ci.getVehicleStat().getBattery().getDistanceToEmpty();
            remainDistanceText.setText(remainDistance);
            String totalDistance = ci.getVehicleStat().getMileage().getOdometer();
            totalDistanceText.setText(totalDistance);
            // The state of charge is shown with "%" appended, for example 80 becomes "80%".
            String batteryPercentage = ci.getVehicleStat().getBattery().getStateOfCharge() + "%";
            batteryPercentageText.setText(batteryPercentage);
        }
    }

    /**
     * If the chart already holds data, only set 0 receives the new values. Otherwise set 0 is the
     * full line, followed by one set for each non-null charging segment, in list order.
     */
    private void setupSocData(ArrayList<Entry> values, List<ArrayList<Entry>> valueChargeList) {
        if (socChart.getData() != null && ((LineData) socChart.getData()).m() > 0) {
            socDataSet = (LineDataSet) ((LineData) socChart.getData()).k(0);
            socDataSet.O1(values);
            ((LineData) socChart.getData()).E();
            socChart.O();
        } else {
            socDataSet = new LineDataSet(values, "");
            socDataSet.U1(10f, 5f, 0f);
            socDataSet.w1(getResources().getColor(R.color.charging_text));
            socDataSet.l2(Color.BLACK);
            socDataSet.e2(1f);
            socDataSet.r2(3f);
            socDataSet.u2(false);
            socDataSet.I(9f);
            socDataSet.w0(Color.YELLOW);
            socDataSet.M0(true);
            socDataSet.E1(0.f);
            socDataSet.D1(new DashPathEffect(new float[]{10, 5}, 0));
            socDataSet.F1(0.f);
            if (z4.k_2.C() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.battery_chart_bg);
                socDataSet.d2(drawable);
            } else {
                socDataSet.c2(Color.BLACK);
            }
            ArrayList<t4.f_2> dataSets = new ArrayList<>();
            dataSets.add(socDataSet);
            // A null segment is skipped, so later segments move down one position in dataSets.
            for (int i = 0; i < valueChargeList.size(); i++) {
                ArrayList<Entry> values1 = valueChargeList.get(i);
                if (values1 != null) {
                    if (socChart.getData() != null && ((LineData) socChart.getData()).m() > 0) {
                        chargingDataSet = (LineDataSet) ((LineData) socChart.getData()).k(i + 1);
                        chargingDataSet.O1(values1);
                        ((LineData) socChart.getData()).E();
                        socChart.O();
                    } else {
                        chargingDataSet = new LineDataSet(values1, "");
                        socDataSet.T();
                        chargingDataSet.U1(10f, 5f, 0f);
                        chargingDataSet.l2(Color.BLACK);
                        chargingDataSet.e2(1f);
                        chargingDataSet.r2(3f);
                        chargingDataSet.u2(false);
                        chargingDataSet.I(9f);
                        chargingDataSet.w0(Color.YELLOW);
                        chargingDataSet.M0(true);
                        chargingDataSet.E1(0.f);
                        chargingDataSet.D1(new DashPathEffect(new float[]{10, 5}, 0));
                        chargingDataSet.F1(0.f);
                        if (z4.k_2.C() >= 18) {
                            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.battery_chart_charging_bg);
                            chargingDataSet.d2(drawable);
                        } else {
                            chargingDataSet.c2(Color.BLACK);
                        }
                        dataSets.add(chargingDataSet);
                    }
                }
            }
            LineData lineData = new LineData(dataSets);
            socChart.setData(lineData);
        }
    }

    /**
     * Follows the same pattern as setupSocData, but with a single data set. Existing data is
     * updated in place, and otherwise a new LineData is created.
     */
    private void setupChart100Data(ArrayList<Entry> values) {
        if (chart100.getData() != null && ((LineData) chart100.getData()).m() > 0) {
            chart100DataSet = (LineDataSet) ((LineData) chart100.getData()).k(0);
            chart100DataSet.O1(values);
            ((LineData) chart100.getData()).E();
            chart100.O();
        } else {
            chart100DataSet = new LineDataSet(values, "");
            chart100DataSet.U1(10f, 5f, 0f);
            chart100DataSet.w1(getResources().getColor(R.color.battery_chart_bg));
            chart100DataSet.l2(Color.BLACK);
            chart100DataSet.e2(1f);
            chart100DataSet.r2(3f);
            chart100DataSet.u2(false);
            chart100DataSet.I(9f);
            chart100DataSet.w0(Color.YELLOW);
            chart100DataSet.M0(true);
            chart100DataSet.E1(0.f);
            chart100DataSet.D1(new DashPathEffect(new float[]{10, 5}, 0));
            chart100DataSet.F1(0.f);

            if (z4.k_2.C() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.battery_chart_100_bg);
                chart100DataSet.d2(drawable);
            } else {
                chart100DataSet.c2(Color.BLACK);
            }
            ArrayList<t4.f_2> dataSets = new ArrayList<t4.f_2>();
            dataSets.add(chart100DataSet);
            LineData lineData = new LineData(dataSets);
            chart100.setData(lineData);
        }

    }


    @Override
    protected BatteryContract.BatteryPresenter createPresenter() {
        return new BatteryPresenterImpl();
    }

    /**
     * Padding and filling run on the calling thread. Only the view binding is posted to the UI
     * thread.
     */
    @Override
    public void showBatteryInfo(BatteryInfo batteryInfo) {
        // Padding runs before bindBatteryData reverses the list, so padded entries end up at the
        // front once reversed. For example, 50 points gain 6 entries at the end here, which then
        // become the first 6 entries.
        padSocHistory(batteryInfo);
        fillConsumptionHistory(batteryInfo);
        // A null result or null data leaves the screen as it was drawn at start.
        if (batteryInfo != null && batteryInfo.getData() != null) {
            BatteryInfo.Data data = batteryInfo.getData();
            ThreadUtils.runOnUiThread(() -> bindBatteryData(data));
        }
    }

    @Override
    public void openActivity(Class clazz) {

    }

    @Override
    public void v0() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_tv_battery_classroom) {
            Bundle bundle = new Bundle();
            bundle.putString("openUrl", ApiConfig.BATTERY_CLASSROOM_URL);
            // The web page receives the current access token under "token", together with the
            // classroom URL under "openUrl".
            bundle.putString("token", UserInfoStore.getInstance().getAccessToken2());
            Intent webIntent = new Intent(this, WebActivity.class);
            webIntent.putExtras(bundle);
            this.startActivity(webIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CarInfoManager.getInstance().isElectricVehicle() ? R.layout.activity_battery_aev : R.layout.activity_battery);
        StatusBarUtils.initStatusBar(this);
        initToolbar();
        initViews();
        // Registration is guarded so a second call does not register this activity twice.
        // onDestroy unregisters it.
        if (!EventBus.f().o(this)) {
            EventBus.f().v(this);
        }
        // Loaded after initViews, because showBatteryInfo writes to the views and charts found
        // there.
        presenter.loadBatteryInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.f().A(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataMessageEvent event) {
        // Only the "car_status_mqtt_0" tag refreshes the header texts. Other tags are ignored.
        if ("car_status_mqtt_0".equals(event.getTag())) {
            refreshCarInfo();
        }
    }

    @Override
    public void B(Entry e, r4.d_2 h) {

    }

    @Override
    public void y1(MotionEvent me) {

    }

    @Override
    public void showProductCategory(ProductCategory category) {

    }


    @Override
    public void k0(MotionEvent me) {

    }

    @Override
    public void x(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void W0(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            socChart.G(null);
    }

    @Override
    public void E1(MotionEvent me) {

    }

    @Override
    public void B0(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void g1(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void Z(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }
}
