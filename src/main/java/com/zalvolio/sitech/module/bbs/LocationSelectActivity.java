/*
 * Searches places by typed text and returns the choice to the caller. Every text change sends an
 * input-tips query for the trimmed keyword; onGetInputtips caps the answers at 30, turns them into
 * PoiItems, puts a row for the keyword itself first when it is not empty, stores the list in the
 * presenter and shows it. Tapping a tip returns its coordinates, name, address and the PoiItem
 * under "poi". Tapping the keyword row opens MapPosActivity, whose result is passed straight back
 * as this screen's result.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.LocalSearchAdapter;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.IlocationSelectViewPresenterImpl;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

public class LocationSelectActivity extends BaseMvpActivity<LocationContract.LocationPresenter> implements LocationContract.LocationView, Inputtips.InputtipsListener {

    /**
     * Values of the "type" extra; they only choose the input hint, and a missing extra counts as
     * TYPE_SEARCH.
     */
    public final static int TYPE_ACTIVITY = 1;
    public final static int TYPE_DESTINATION = 2;
    public final static int TYPE_SEARCH = 3;

	private XTPtrRecyclerView recyclerView;

	private EditText keywordInput;
	private View clearButton;
	private View cancelButton;

	private LocalSearchAdapter adapter;

	/**
	 * True when row 0 of the current list is the keyword row; written by the tips callback and
	 * read by the list click handler.
	 */
	private volatile boolean hasKeywordRow;


	/**
	 * Gives the caller the bundle as a RESULT_OK result and closes.
	 */
	private void finishWithBundle(Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);

		setResult(RESULT_OK, intent);

		finish();
	}

	private int locationType;


	private  void init(){
		recyclerView = findViewById(R.id.view_list);
		recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));

		keywordInput = findViewById(R.id.keyword);
		clearButton = findViewById(R.id.clear_text);
		cancelButton = findViewById(R.id.cancel);
		cancelButton.setVisibility(View.VISIBLE);
		// Both buttons are handled in onClick below.
		cancelButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		if(locationType == TYPE_ACTIVITY) {
			keywordInput.setHint("输入活动地点");
		} else if(locationType == TYPE_DESTINATION) {
			keywordInput.setHint("输入目的地");
		} else if(locationType == TYPE_SEARCH) {
			keywordInput.setHint("搜索地点");
		}

		keywordInput
				.addTextChangedListener(
						new TextWatcher() {

							@Override
							public void afterTextChanged(final Editable text) {
								// The clear button is shown only while there is text.
								if (StringUtils.isNotEmpty(text.toString())) {
									clearButton.setVisibility(View.VISIBLE);
								} else {
									clearButton.setVisibility(View.GONE);
								}
							}

							@Override
							public void onTextChanged(final CharSequence text,
													  final int start,
													  final int before,
													  final int count) {
								// The field is read again when tips arrive, so the keyword row
								// shows the latest typed text.
								keyword = text.toString().trim();
								InputtipsQuery inputquery = new InputtipsQuery(keyword, "");

								Inputtips inputTips = new Inputtips(LocationSelectActivity.this, inputquery);
								//设置查询监听
								inputTips.setInputtipsListener(LocationSelectActivity.this);
								// A new asynchronous request goes out for each change, and each
								// answer replaces the whole list.
								inputTips.requestInputtipsAsyn();
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start,
														  int count, int after) {
							}
						});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_search);
        initWindow();
		StatusBarUtils.setStatusBar(this);

		locationType = getIntent().getIntExtra("type", 3);

		init();
	}

	@Override
	protected IlocationSelectViewPresenterImpl createPresenter() {
		return new IlocationSelectViewPresenterImpl(this);
	}

	private final int REQUEST_CODE_MAP_POS = 1012;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed point from MapPosActivity is forwarded; its extras already hold la, lo,
		// name, addr and poi.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_MAP_POS) {
			if (data != null && data.getExtras() != null) {
				finishWithBundle(data.getExtras());
			}
		}
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
        int id = v.getId();
        // Back and cancel close without setting a result.
        if (id == R.id.back || id == R.id.cancel) {
            finish();
        } else if (id == R.id.clear_text) {
            // Setting empty text also fires the watcher, hiding the clear button and sending a
            // query for the empty keyword.
            keywordInput.setText("");
        }
	}

	@Override
	public void onGetInputtips(List<Tip> list,
							   int i) {
		if(list != null) {
			// Example: 45 tips are cut to the first 30, giving 31 rows once the keyword row is
			// added.
			if(list.size() > 30) {
				list = list.subList(0, 30);
			}
		}

		// 将输入提示转换为PoiItem
		ArrayList<PoiItem> poiItems = new ArrayList<>();
		for (int j = 0; list != null && j < list.size(); j++) {
			Tip tip = list.get(j);

			// The snippet joins district and address with no separator; a tip without a point
			// gives an item with no location, which the click handler ignores.
			PoiItem poiItem = new PoiItem(tip.getPoiID(), tip.getPoint(), tip.getName(), tip.getDistrict() + tip.getAddress());
			poiItems.add(poiItem);
		}

		// 首项为输入的关键字，点击后进入地图选点
		if(StringUtils.isNotEmpty(keyword)) {
			// The keyword row has an empty id, no coordinates and the keyword as its title.
			poiItems.add(0, new PoiItem("", null, keyword, ""));
		}

		hasKeywordRow = StringUtils.isNotEmpty(keyword);
		// The presenter keeps the list so the click handler can look rows up by position.
		presenter.setPoiItems(poiItems);
		showPoiItems(poiItems);
	}

	String keyword = "";

	@Override
	public void showPoiItems(ArrayList<PoiItem> poiItems) {
		final ArrayList<PoiItem> items;
		if(poiItems == null) {
			items = new ArrayList<>();
		} else {
			items = poiItems;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(adapter == null) {
					// Adapter and click listener are created once; later lists only replace its
					// items.
					adapter = new LocalSearchAdapter(LocationSelectActivity.this, items, LocalSearchAdapter.TYPE_SELECT);
					adapter.setOnItemClickListener(
							new LocalSearchAdapter.LocalSearchItemClickListener() {
								@Override
								public void onItemClick(View view, int pos) {
									PoiItem item = presenter.getPoiItem(pos);
									// Position 0 is handled as the keyword row, when one was added,
									// and passes its title to the map picker.
									if(pos == 0 && hasKeywordRow) {
										Intent intent = new Intent(LocationSelectActivity.this, MapPosActivity.class);
										intent.putExtra("title", item.getTitle());
										startActivityForResult(intent, REQUEST_CODE_MAP_POS);
									} else {
										if(item == null || item.getLatLonPoint() == null) {
											return;
										}

										Bundle bd = new Bundle();
										bd.putString("la", String.valueOf(item.getLatLonPoint().getLatitude()));
										bd.putString("lo", String.valueOf(item.getLatLonPoint().getLongitude()));
										bd.putString("name", item.getTitle());
										bd.putString("addr", item.getSnippet());
										// The PoiItem itself is included so LocationAroundActivity
										// can read it back as "poi" and pin it.
										bd.putParcelable("poi", item);

										finishWithBundle(bd);
									}
								}
							});
					recyclerView.setAdapter(adapter);
				} else {
					adapter.updateItems(items);
				}
			}
		});
	}
}
