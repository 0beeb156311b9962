/*
 * Shows a car's charge, door and tyre state as three swipeable pages, using cached values from the
 * car bean held by the CarInfoManager singleton. onCreateView inflates each page and pairs it by
 * index with a tab title. It hands both lists to a position-keyed pager adapter, then asks the
 * server for an active charge number. Each refresh first copies bean fields into String fields
 * through a load method, and the matching refresh method then pushes those strings into the page
 * views. onResume and the CarStatusListener callback run the same door, tyre and battery
 * refreshes. While the car is charging, a runnable that reposts itself animates the charge clip
 * drawable until its callbacks are removed.
 */
package com.zalvolio.sitech.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.VehicleApi;
import app.carcontrol.CarInfoManager;
import app.carcontrol.CarStatusManager;
import app.http.HttpResult;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.util.TextHighlighter;
import com.zalvolio.sitech.view.CustomViewpager.CustomPagerAdapter;
import com.zalvolio.sitech.view.CustomViewpager.CustomPagerTabStrip;
import com.zalvolio.sitech.view.CustomViewpager.CustomViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util2.Logger2;

import org.json.JSONException;

import common.ResultCallback;

public class CarStatusFragment2 extends BaseCarFragment implements CarStatusManager.CarStatusListener {

	private View rootView;


	/**
	 * Page roots are inflated with no parent. The battery, door and tyre roots also sit in
	 * pageViews, and these strong references keep their child views reachable for the
	 * WeakReference fields below.
	 */
	private View lockView;
	private View doorView;
	private View tyreView;
	private View batteryView;
	private View extraView;
	/**
	 * Pager pages by index are 0 battery, 1 door and 2 tyre. tabTitles must hold its titles in the
	 * same order, because the adapter looks both lists up by position.
	 */
	private List<View> pageViews;
	private CustomViewPager carViewPager;
	private List<String> tabTitles;


	/**
	 * Weak handles to images inside the page roots. get() stays non-null while the root fields
	 * hold the inflated trees, and the refresh methods rely on that when they call get() directly.
	 */
	private WeakReference<ImageView> lockLeftTopImage = null;
	private WeakReference<ImageView> lockRightTopImage = null;
	private WeakReference<ImageView> lockLeftBottomImage = null;
	private WeakReference<ImageView> lockRightBottomImage = null;
	private WeakReference<ImageView> lockTailgateImage = null;

	private WeakReference<ImageView> doorLeftTopImage = null;
	private WeakReference<ImageView> doorRightTopImage = null;
	private WeakReference<ImageView> doorLeftBottomImage = null;
	private WeakReference<ImageView> doorRightBottomImage = null;
	private WeakReference<ImageView> doorTailgateImage = null;

	private WeakReference<ImageView> tyreLeftTopImage = null;
	private WeakReference<ImageView> tyreLeftBottomImage = null;
	private WeakReference<ImageView> tyreRightTopImage = null;
	private WeakReference<ImageView> tyreRightBottomImage = null;

	private WeakReference<ImageView> carBgImage = null;

	private WeakReference<ImageView> chargeAnimImage = null;
	private WeakReference<ImageView> batteryImage = null;
	private WeakReference<ImageView> chargeBgImage = null;
	private WeakReference<ImageView> batteryBgImage = null;

	private WeakReference<ImageView> waveImage;
	private WeakReference<ImageView> bgLightImage;
	private WeakReference<ImageView> carLightImage;


	private static final int CHARGE_REFRESH_DELAY = 5000;


	/**
	 * Snapshots copied from the car bean by the load methods. A load that meets a null car, status
	 * or section leaves the previous values in place.
	 */
	private String lockFrontLeft = "";
	private String lockFrontRight = "";
	private String lockRearLeft = "";
	private String lockRearRight = "";
	private String lockTailgate = "";

	private String doorFrontLeft = "";
	private String doorFrontRight = "";
	private String doorRearLeft = "";
	private String doorRearRight = "";
	private String doorTailgate = "";

	private String tyreFrontLeftPressure = "";
	private String tyreFrontRightPressure = "";
	private String tyreRearLeftPressure = "";
	private String tyreRearRightPressure = "";

	private String tyreFrontLeftStatus = "";
	private String tyreRightFrontStatus = "";
	private String tyreRearLeftStatus = "";
	private String tyreRearRightStatus = "";

	/**
	 * Raw bean strings. refreshBatteryStatus treats only "No" as not charging, and it draws the
	 * level only when stateOfCharge is all digits.
	 */
	private String charging = "";
	private String stateOfCharge = "";


	/**
	 * Strong references to the wheel pressure texts and the battery percentage text, found once
	 * when the pages are inflated.
	 */
	private TextView tyreLeftTopText;
	private TextView tyreLeftBottomText;
	private TextView tyreRightTopText;
	private TextView tyreRightBottomText;

	private TextView batteryProgressText;


	/**
	 * Found and shown only after requestChargeNumber gets a successful reply. It is null until
	 * then, and the end-charge success path checks for that.
	 */
	private Button endChargeButton;

	private boolean lightOn = false;


	/**
	 * Animation step, cycled through 1..100 by chargeAnimRunnable. It is a field so the count
	 * carries across reposts and resumes where it stopped after a removal.
	 */
	int chargeProgress = 1;
	Runnable chargeAnimRunnable = new Runnable() {
		@Override
		public void run() {
			ClipDrawable clipDrawable = (ClipDrawable) chargeAnimImage.get().getDrawable();
			chargeProgress = chargeProgress == 100 ? 1 : (chargeProgress + 1);
			// Integer arithmetic. At step 1, 1*552/100 is 5, so (231+5)*10000/960 gives 2458. At
			// step 100, (231+552)*10000/960 gives 8156, so the level sweeps between those values
			// out of the 10000 a ClipDrawable accepts.
			float level = (231 + (chargeProgress * 552) / 100) * 10000 / 960;
			clipDrawable.setLevel(new Float(level).intValue());
			// Reposts itself every 16 ms and has no end condition. It runs until removeCallbacks
			// is called with this same runnable, which is why refreshBatteryStatus removes it
			// before posting and onDestroy removes it.
			chargeAnimImage.get().postDelayed(this, 16);
		}
	};


	/**
	 * Charge session id set by requestChargeNumber and read by the end-charge button. It is null
	 * until a reply is parsed.
	 */
	String chargeNumber;

	private void stopCharging(final String chargeNumber) {
		// With an empty or null number there is no dialog and no request.
		if (TextUtils.isEmpty(chargeNumber)) {
			return;
		}
		// Asks for confirmation first. Only the OK button sends the finish request, using the
		// current car's VIN.
		CommonDialog commonDialog = new CommonDialog(getActivity());
		commonDialog.setContentText("确定要结束充电？");
		commonDialog.setOkButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VehicleApi.finishCharge(CarInfoManager.getInstance().getCarInfo().getVin(), chargeNumber, new ResultCallback() {
					@Override
					public void onSuccess(Object data) {
						HttpResult httpResult = (HttpResult) data;
						// Only an HTTP 200 result with a body code of "200" touches the UI. Any
						// other reply reaching onSuccess is dropped.
						final android.app.Activity activity = getActivity();
						if (httpResult.getCode() == 200 && "200".equals(httpResult.optString("code")) && activity != null) {
							// On the UI thread this shows a toast, hides the button, stops the
							// animation loop and marks the cached bean as not charging, so the
							// next refreshBatteryStatus keeps the animation hidden. The last three
							// steps run only when endChargeButton is non-null.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showText(activity, activity.getString(R.string.op_success));
									if (endChargeButton != null) {
										endChargeButton.setVisibility(View.GONE);
										if (chargeAnimImage != null && chargeAnimImage.get() != null) {
											chargeAnimImage.get().removeCallbacks(chargeAnimRunnable);
										}
										if (CarInfoManager.getInstance().getCarInfo() != null) {
											CarInfoManager.getInstance().getCarInfo().getVehicleStat().getBattery().setCharging("No");
										}
									}
								}
							});
						}
					}

					@Override
					public void onFailure(Object data) {
						// Shows a network error toast, or nothing if the fragment has lost its
						// activity by then.
						super.onFailure(data);
						final android.app.Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showText(activity, activity.getString(R.string.network_error1));
							}
						});
					}
				});
			}
		});
		commonDialog.show();
	}

	/**
	 * Copies the five door values from the cached bean. A null car, status or doors object returns
	 * early and keeps the earlier values.
	 */
	private void loadDoorStatus() {
		CarBeanV2 currentOperateCar = CarInfoManager.getInstance().getCarInfo();
		if (currentOperateCar == null || currentOperateCar.getVehicleStat() == null
				|| currentOperateCar.getVehicleStat().getDoors() == null) {
			return;
		}
		CarBeanV2.VehicleStatBean.DoorsBean doors = currentOperateCar.getVehicleStat().getDoors();
		doorFrontLeft = doors.getFrontLeft();
		doorFrontRight = doors.getFrontRight();
		doorRearLeft = doors.getRearLeft();
		doorRearRight = doors.getRearRight();
		doorTailgate = doors.getTailgate();
	}


	/**
	 * Fills the lock fields from the same doors bean that loadDoorStatus reads. If the car, its
	 * status or its doors are null, the old values stay.
	 */
	private void loadLockStatus() {
		CarBeanV2 currentOperateCar = CarInfoManager.getInstance().getCarInfo();
		if (currentOperateCar == null || currentOperateCar.getVehicleStat() == null
				|| currentOperateCar.getVehicleStat().getDoors() == null) {
			return;
		}
		CarBeanV2.VehicleStatBean.DoorsBean doors = currentOperateCar.getVehicleStat().getDoors();
		lockFrontLeft = doors.getFrontLeft();
		lockFrontRight = doors.getFrontRight();
		lockRearLeft = doors.getRearLeft();
		lockRearRight = doors.getRearRight();
		lockTailgate = doors.getTailgate();
	}

	/**
	 * Copies the charging flag and the state of charge. A missing battery section keeps the
	 * earlier strings.
	 */
	private void loadBatteryStatus() {
		CarBeanV2 currentOperateCar = CarInfoManager.getInstance().getCarInfo();
		if (currentOperateCar == null || currentOperateCar.getVehicleStat() == null
				|| currentOperateCar.getVehicleStat().getBattery() == null) {
			return;
		}
		CarBeanV2.VehicleStatBean.BatteryBean battery = currentOperateCar.getVehicleStat().getBattery();
		charging = battery.getCharging();
		stateOfCharge = battery.getStateOfCharge();
	}

	/**
	 * Asks the server for the current car's charging info. On a successful reply it keeps the
	 * reply's chargeNumber and reveals the end-charge button on the battery page, and any other
	 * reply changes nothing here.
	 */
	private void requestChargeNumber() {
		VehicleApi.getChargingInfo(CarInfoManager.getInstance().getCarInfo().getVin(), new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				if (data instanceof HttpResult) {
					HttpResult httpResult = (HttpResult) data;
					// Both the HTTP status and the body code must be 200.
					if (httpResult.getCode() == 200
							&& !"201".equals(httpResult.optString("code"))
							&& "200".equals(httpResult.optString("code"))) {
						try {
							// The data field is parsed with fastjson. A JSONException while
							// reading it is only printed: chargeNumber keeps its earlier value and
							// the button is still shown, and a click with no number then does
							// nothing.
							com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(httpResult.getResponseJson().getString("data"));
							chargeNumber = JsonUtils.getString(jsonObject, "chargeNumber");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final android.app.Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The button is looked up in batteryView at this point, so
								// onCreateView must have built the battery page before this reply
								// arrives.
								endChargeButton = batteryView.findViewById(R.id.id_end_charge);
								endChargeButton.setVisibility(View.VISIBLE);
								endChargeButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										stopCharging(chargeNumber);
									}
								});
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Reads pressure and status for each wheel from the tyre bean. A null car, status or tyre
	 * section keeps the old values.
	 */
	private void loadTyreStatus() {
		CarBeanV2 currentOperateCar = CarInfoManager.getInstance().getCarInfo();
		if (currentOperateCar == null || currentOperateCar.getVehicleStat() == null
				|| currentOperateCar.getVehicleStat().getTyre() == null) {
			return;
		}
		CarBeanV2.VehicleStatBean.TyreBean tyre = currentOperateCar.getVehicleStat().getTyre();
		tyreFrontLeftPressure = tyre.getFrontLeft();
		tyreFrontRightPressure = tyre.getFrontRight();
		tyreRearLeftPressure = tyre.getRearLeft();
		tyreRearRightPressure = tyre.getRearRight();

		tyreFrontLeftStatus = tyre.getFrontLeftStatus();
		tyreRightFrontStatus = tyre.getFrontRightStatus();
		tyreRearLeftStatus = tyre.getRearLeftStatus();
		tyreRearRightStatus = tyre.getRearRightStatus();
	}


	/**
	 * Inflates the battery page with no parent so the pager can add it later. It keeps weak
	 * handles to the page's images and a strong one to the percentage text.
	 */
	private void initBatteryView() {
		batteryView = getActivity().getLayoutInflater().inflate(R.layout.activity_car_status_battery, null);
		carBgImage = new WeakReference<>((ImageView) batteryView.findViewById(R.id.id_img_bg_car));
		chargeBgImage = new WeakReference<>((ImageView) batteryView.findViewById(R.id.id_img_charge_bg));
		chargeAnimImage = new WeakReference<>((ImageView) batteryView.findViewById(R.id.id_img_charge_ani_view));
		batteryBgImage = new WeakReference<>((ImageView) batteryView.findViewById(R.id.id_img_car_battery_bg));
		batteryImage = new WeakReference<>((ImageView) batteryView.findViewById(R.id.id_img_car_battery));
		batteryProgressText = batteryView.findViewById(R.id.battry_progress);
	}


	/**
	 * Inflates the door page and keeps weak handles to its four door images and its tailgate
	 * image.
	 */
	private void initDoorView() {
		doorView = getActivity().getLayoutInflater().inflate(R.layout.activity_car_status_door, null);


		doorLeftTopImage = new WeakReference<>((ImageView) doorView.findViewById(R.id.id_img_status_bg_left_top));
		doorRightTopImage = new WeakReference<>((ImageView) doorView.findViewById(R.id.id_img_status_bg_right_top));
		doorLeftBottomImage = new WeakReference<>((ImageView) doorView.findViewById(R.id.id_img_status_bg_left_bottom));
		doorRightBottomImage = new WeakReference<>((ImageView) doorView.findViewById(R.id.id_img_status_bg_right_bottom));
		doorTailgateImage = new WeakReference<>((ImageView) doorView.findViewById(R.id.id_img_status_bg_tailgate));


	}

	private void initLockView() {
		lockView = getActivity().getLayoutInflater().inflate(R.layout.activity_car_status_lock, null);

		lockLeftTopImage = new WeakReference<>((ImageView) lockView.findViewById(R.id.id_img_status_left_top));
		lockRightTopImage = new WeakReference<>((ImageView) lockView.findViewById(R.id.id_img_status_right_top));
		lockLeftBottomImage = new WeakReference<>((ImageView) lockView.findViewById(R.id.id_img_status_left_bottom));
		lockRightBottomImage = new WeakReference<>((ImageView) lockView.findViewById(R.id.id_img_status_right_bottom));
		lockTailgateImage = new WeakReference<>((ImageView) lockView.findViewById(R.id.id_img_status_bg_tailgate));

		waveImage = new WeakReference<>((ImageView) lockView.findViewById(R.id.id_img_wave));
		bgLightImage = new WeakReference<>((ImageView) lockView.findViewById(R.id.id_img_bg_all_light));
		carLightImage = new WeakReference<>((ImageView) lockView.findViewById(R.id.id_img_car_light));

	}

	/**
	 * Adds titles in the same order as pageViews: charge, door, tyre. It then styles the tab strip
	 * with a transparent background and indicator, a white 24sp current title and white 14sp
	 * neighbouring titles, so rootView must already be inflated.
	 */
	private void initTabTitles() {
		tabTitles = new ArrayList<>();
		tabTitles.add(getString(R.string.car_status_title_charge));
		tabTitles.add(getString(R.string.car_status_title_cardoor));
		tabTitles.add(getString(R.string.car_status_title_tire));
		CustomPagerTabStrip pagerTabStrip = rootView.findViewById(R.id.id_vp_car_status_PagerTitle);
		pagerTabStrip.setBackgroundColor(Color.TRANSPARENT);
		pagerTabStrip.setTextColor(Color.WHITE);
		pagerTabStrip.setTabIndicatorColor(Color.TRANSPARENT);
		pagerTabStrip.setTitleTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		pagerTabStrip.setClipToPadding(false);
		pagerTabStrip.setDrawFullUnderline(false);
		pagerTabStrip.getPreventTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		pagerTabStrip.getPreventTextView().setTextColor(Color.WHITE);
		pagerTabStrip.getNextTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		pagerTabStrip.getNextTextView().setTextColor(Color.WHITE);
	}

	/**
	 * Pairs each wheel's image with its pressure text by corner. refreshTyreStatus maps front left
	 * to left top, front right to right top, rear left to left bottom and rear right to right
	 * bottom.
	 */
	private void initTyreView() {
		tyreView = getActivity().getLayoutInflater().inflate(R.layout.activity_car_status_tire, null);
		tyreLeftTopImage = new WeakReference<>((ImageView) tyreView.findViewById(R.id.id_img_status_left_top));
		tyreLeftTopText = tyreView.findViewById(R.id.text_lf);
		tyreRightTopImage = new WeakReference<>((ImageView) tyreView.findViewById(R.id.id_img_status_right_top));
		tyreRightTopText = tyreView.findViewById(R.id.text_rf);
		tyreLeftBottomImage = new WeakReference<>((ImageView) tyreView.findViewById(R.id.id_img_status_left_bottom));
		tyreLeftBottomText = tyreView.findViewById(R.id.text_lb);
		tyreRightBottomImage = new WeakReference<>((ImageView) tyreView.findViewById(R.id.id_img_status_right_bottom));
		tyreRightBottomText = tyreView.findViewById(R.id.text_rb);
	}

	/**
	 * The back icon finishes the hosting activity.
	 */
	private void initToolbar() {
		rootView.findViewById(R.id.root_toolbar).setBackgroundColor(Color.TRANSPARENT);
		((ImageView) rootView.findViewById(R.id.id_img_left)).setImageResource(R.drawable.ico_back);
		rootView.findViewById(R.id.id_img_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/**
	 * Builds the pages in pager order, which is battery, door, tyre. This must run before
	 * initViewPager, whose adapter reads pageViews.
	 */
	private void initViews() {
		carViewPager = rootView.findViewById(R.id.id_vp_car_status_view);
		initDoorView();
		initTyreView();
		initBatteryView();
		pageViews = new ArrayList<>();
		pageViews.add(batteryView);
		pageViews.add(doorView);
		pageViews.add(tyreView);
	}

	/**
	 * The adapter is keyed by position. instantiateItem adds the prebuilt page and returns its
	 * Integer index, and isViewFromObject parses that index back through toString. destroyItem
	 * only removes the view, so the same View object is added again when the page returns.
	 */
	private void initViewPager() {
		CustomPagerAdapter adapter = new CustomPagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				Logger2.d("destroyItem", "====>" + position);
				container.removeView(pageViews.get(position));
			}


			@Override
			public CharSequence getPageTitle(int position) {
				return tabTitles.get(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Logger2.d("instantiateItem", "====>" + position);
				container.addView(pageViews.get(position));
				return position;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == pageViews.get(Integer.parseInt(object.toString()));
			}
		};
		carViewPager.setAdapter(adapter);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_car_status, null);
		// Order matters. Pages and titles come before the adapter that reads them, and pages come
		// before requestChargeNumber, whose reply looks up the end-charge button in batteryView.
		initViews();
		initTabTitles();
		initViewPager();
		initToolbar();
		requestChargeNumber();
		return rootView;
	}


	/**
	 * Frees an ImageView's bitmap. A drawable that is not a BitmapDrawable throws a
	 * ClassCastException, which is caught and logged, and a null or already recycled bitmap is
	 * left alone.
	 */
	private void recycleImage(ImageView imageView) {
		try {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
			if (bitmapDrawable != null) {
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					Logger2.i("...imageView..", imageView + "被回收了==>" + bitmap.getByteCount());
					// Detaches the bitmap from the view before recycling, so the view does not
					// keep drawing a recycled bitmap.
					imageView.setImageResource(0);
					bitmap.recycle();
				}
			}
		} catch (Exception e) {
			Logger2.e(e);
		}
	}


	@Override
	public void onDestroy() {
		// Empties the pager and both lists, then removes the charge animation so its 16 ms loop
		// stops reposting. System.gc is only a hint to the runtime.
		carViewPager.removeAllViews();
		pageViews.clear();
		tabTitles.clear();
		if (chargeAnimImage != null && chargeAnimImage.get() != null) {
			chargeAnimImage.get().removeCallbacks(chargeAnimRunnable);
		}
		System.gc();
		super.onDestroy();
	}

	private void refreshDoorStatus() {
		// Returns before reading the bean when the fragment has no activity or is detached.
		if (getActivity() == null || isDetached()) {
			return;
		}
		loadDoorStatus();

		// door states are only dereferenced here, the images are left unchanged
		doorFrontLeft.hashCode();
		doorFrontRight.hashCode();
		doorRearLeft.hashCode();
		doorRearRight.hashCode();
		doorTailgate.hashCode();

	}

	private void refreshLockStatus() {
		loadLockStatus();
		// lock states are only dereferenced here, the images are left unchanged
		lockFrontLeft.hashCode();
		lockFrontRight.hashCode();
		lockRearLeft.hashCode();
		lockRearRight.hashCode();
		lockTailgate.hashCode();
	}

	/**
	 * For each wheel whose pressure is not "Unknow", sets its text through TextHighlighter and
	 * reveals the wheel image. An "Unknow" pressure leaves that wheel's text and image as they
	 * were, so views shown by an earlier refresh are not hidden.
	 */
	private void refreshTyreStatus() {
		loadTyreStatus();
		if (!"Unknow".equals(tyreFrontLeftPressure)) {
			if ("Normal".equals(tyreFrontLeftStatus)) {

			}
			// A pressure of "250" is formatted as "250 Kpa" before highlighting.
			tyreLeftTopText.setText(TextHighlighter.highlight(
					getActivity(),
					String.format("%s Kpa", tyreFrontLeftPressure),
					3, 13, 10));
			tyreLeftTopText.setVisibility(View.VISIBLE);
			tyreLeftTopImage.get().setVisibility(View.VISIBLE);
		}

		if (!"Unknow".equals(tyreFrontRightPressure)) {
			if ("Normal".equals(tyreRightFrontStatus)) {

			}
			tyreRightTopText.setText(TextHighlighter.highlight(
					getActivity(),
					String.format("%s Kpa", tyreFrontRightPressure),
					3, 13, 10));
			tyreRightTopText.setVisibility(View.VISIBLE);
			tyreRightTopImage.get().setVisibility(View.VISIBLE);
		}

		if (!"Unknow".equals(tyreRearLeftPressure)) {
			if ("Normal".equals(tyreRearLeftStatus)) {
			}
			tyreLeftBottomText.setText(TextHighlighter.highlight(
					getActivity(),
					String.format("%s Kpa", tyreRearLeftPressure),
					3, 13, 10));
			tyreLeftBottomText.setVisibility(View.VISIBLE);
			tyreLeftBottomImage.get().setVisibility(View.VISIBLE);
		}

		if (!"Unknow".equals(tyreRearRightPressure)) {

			if ("Normal".equals(tyreRearRightStatus)) {

			}

			tyreRightBottomText.setText(TextHighlighter.highlight(
					getActivity(),
					String.format("%s Kpa", tyreRearRightPressure),
					3, 13, 10));
			tyreRightBottomText.setVisibility(View.VISIBLE);
			tyreRightBottomImage.get().setVisibility(View.VISIBLE);
		}

	}

	private void refreshBatteryStatus() {
		loadBatteryStatus();
		// Removing first keeps a single animation loop. Posting again without the removal would
		// stack loops and speed up the sweep.
		chargeAnimImage.get().removeCallbacks(chargeAnimRunnable);
		// Only the exact string "No" stops the animation. Any other value, null included, runs it.
		if ("No".equals(charging)) {
			chargeAnimImage.get().setVisibility(View.GONE);
		} else {
			chargeAnimImage.get().post(chargeAnimRunnable);
			chargeAnimImage.get().setVisibility(View.VISIBLE);
		}

		// Accepts only non-empty all-digit strings, so a value like "87.5" or one with a minus
		// sign leaves the text and the level unchanged.
		if (!TextUtils.isEmpty(stateOfCharge) && TextUtils.isDigitsOnly(stateOfCharge)) {
			batteryProgressText.setText(stateOfCharge + "%");
			int maxStartPoint = 328;
			// Float arithmetic. 50 gives (328 + 50*252/100) * 10000 / 960 = 454*10000/960 ≈
			// 4729.2, set as 4729. 0 gives 3416 and 100 gives 6041.
			float level = (float) (maxStartPoint + (Float.valueOf(stateOfCharge) * 252) / 100) * 10000 / 960;
			ClipDrawable clipDrawable = (ClipDrawable) batteryImage.get().getDrawable();
			clipDrawable.setLevel(new Float(level).intValue());
		}

	}

	/**
	 * 刷新车灯相关
	 */
	private void refreshLightViews() {
		waveImage.get().setVisibility(lightOn ? View.VISIBLE : View.INVISIBLE);
		bgLightImage.get().setVisibility(lightOn ? View.VISIBLE : View.INVISIBLE);
		carLightImage.get().setImageResource(R.drawable.icon_car_light);
		carLightImage.get().setVisibility(lightOn ? View.VISIBLE : View.INVISIBLE);
		// When the light is on, Glide loads a GIF into the background light image with a 1000 ms
		// cross-fade. When it is off, the three views are only made invisible.
		if (lightOn) {
			com.bumptech.glide.Glide.with(getActivity())
					.asGif()
					.load(R.drawable.icon_bg_car_light)
					.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(1000))
					.into(bgLightImage.get());
		}
	}


	@Override
	public void onCarStatusRefresh() {
		// Listener callback from CarStatusManager. It skips when the fragment has no activity or
		// is detached, then refreshes doors, tyres and battery from the cached bean.
		if (getActivity() == null || isDetached()) {
			return;
		}
		refreshDoorStatus();
		refreshTyreStatus();
		refreshBatteryStatus();
	}


	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() == null || isDetached()) {
			return;
		}
		// Runs the same refresh set as onCarStatusRefresh, so the pages match the cached bean each
		// time the fragment resumes.
		refreshDoorStatus();
		refreshTyreStatus();
		refreshBatteryStatus();
	}
}
