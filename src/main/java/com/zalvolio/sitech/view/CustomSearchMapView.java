/*
 * A search panel inflated from a layout with a text field, clear icon, cancel text and a
 * RecyclerView of PoiItem results from PoiAdapter. Edits toggle the clear icon, empty the list on
 * blank text and are reported to the OnSearchListener. The host answers with results through
 * setData. Choosing a result puts its title in the field, hides the keyboard and reports the
 * position and text. setOnMyClickListener must be called before the text first changes, because
 * the watcher calls the listener directly.
 */
package com.zalvolio.sitech.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.PoiAdapter;
import common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomSearchMapView extends LinearLayout implements View.OnClickListener {

	private RecyclerView recyclerView;
	public PoiAdapter adapter;
	public AppCompatEditText searchEditText;
	private AppCompatImageView closeImage;
	private RelativeLayout contentLayout;
	private AppCompatTextView cancelText;
	private List<PoiItem> poiItems;
	private CustomSearchMapView selfView;
	private LinearLayout rootLayout;
	private OnSearchListener listener;
	private InputMethodManager inputMethodManager;

	public interface OnSearchListener {

		void onItemSelected(int posisiton, String itemRawString);

		void onSearchTextChanged(String content);

	}

	public void showKeyboard(Activity activity){
		// Focusability is turned back on before requesting focus because hideKeyboard turns it
		// off; without that the field could not take focus for the keyboard.
		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		searchEditText.findFocus();
		inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
	}

	private void hideKeyboard(){
		// Clearing focusability also takes focus from the field until showKeyboard is called.
		searchEditText.setFocusable(false);
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}

	private void init(Context context){
		this.selfView = this;
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.custom_search_map, this);
		recyclerView = findViewById(R.id.recycler_view);
		searchEditText = findViewById(R.id.id_search_et);
		closeImage = findViewById(R.id.id_img_close);
		cancelText = findViewById(R.id.id_tv_cancel);
		rootLayout = findViewById(R.id.id_llayout_root);
		closeImage.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		closeImage.setVisibility(GONE);
		adapter = new PoiAdapter(context, poiItems);
		recyclerView.setAdapter(adapter);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Every change, blank included, goes to the listener. Blank text also hides the
				// clear icon and replaces the results with an empty list.
				String content = editable != null ? editable.toString() : "";
				if (StringUtils.isEmpty(content)) {
					closeImage.setVisibility(GONE);
					setData(new ArrayList<PoiItem>());
				} else {
					closeImage.setVisibility(VISIBLE);
				}
				listener.onSearchTextChanged(content);
			}
		});

		adapter.setOnItemClickListener(new PoiAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				PoiItem item = (PoiItem) adapter.getItem(position);
				if (item == null) {
					return;
				}
				// Setting the title fires the watcher first, so onSearchTextChanged with the title
				// arrives before onItemSelected.
				searchEditText.setText(item.getTitle());
				hideKeyboard();
				listener.onItemSelected(position, searchEditText.getText().toString());
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.id_img_close: {
				// The watcher does the rest: it hides the icon, clears the list and reports the
				// empty text.
				searchEditText.setText("");
				break;
			}
			case R.id.id_tv_cancel: {
				// Cancel only hides the panel and keyboard; the text and results stay, and the
				// listener is not called.
				selfView.setVisibility(GONE);
				hideKeyboard();
			}
			default:
				break;
		}
	}

	public void setData(List<PoiItem> data){
		// The reference is kept in poiItems, and the list scrolls to the top so a new result set
		// starts at its first item.
		poiItems = data;
		adapter.setData(data);
		recyclerView.scrollToPosition(0);
	}

	public class RoundOutlineProvider extends ViewOutlineProvider {

		@Override
		public void getOutline(View view, Outline outline) {
			// Margin is a tenth of the smaller side: a 300x120 view gives 12, so the rect is (12,
			// 12, 288, 120) with radius 6. The bottom edge is not inset.
			int margin = Math.min(view.getWidth(), view.getHeight()) / 10;
			outline.setRoundRect(margin,
					margin,
					view.getWidth() - margin,
					view.getHeight(),
					margin / 2);
		}
	}

	public void setOnMyClickListener(OnSearchListener onMyClickListener) {
		this.listener = onMyClickListener;
	}

	public CustomSearchMapView(Context context) {
		super(context);
		init(context);
	}

	public CustomSearchMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomSearchMapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CustomSearchMapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
}
