/*
 * A search panel inflated from a layout: a text field, clear icon, search button, back icon and a
 * RecyclerView of PoiItem results backed by PoiAdapter. Each edit toggles the clear icon, empties
 * the list when the text is blank and reports the text to the OnSearchListener. The host then
 * supplies results through setData. Tapping a result copies its title into the field, hides the
 * keyboard and reports the selection. The search button hands back the last list given to setData.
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

public class CustomSearchButtonMapView extends LinearLayout implements View.OnClickListener {

	private RecyclerView recyclerView;
	public PoiAdapter adapter;
	public AppCompatEditText searchEditText;
	private AppCompatImageView closeImage;
	private RelativeLayout contentLayout;
	private AppCompatTextView searchText;
	private List<PoiItem> poiItems;
	private CustomSearchButtonMapView selfView;
	private LinearLayout rootLayout;
	private OnSearchListener listener;
	private InputMethodManager inputMethodManager;
	private AppCompatImageView backIcon;

	public interface OnSearchListener {

		void onItemSelected(int posisiton, String itemRawString);

		void onSearchTextChanged(String content);

		void onSearchClicked(List<PoiItem> items);

	}

	public void showKeyboard(Activity activity) {
		// hideKeyboard turns focusability off, so it is restored here first; otherwise
		// requestFocus would fail and the keyboard would have no target.
		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		searchEditText.findFocus();
		inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
	}

	private void hideKeyboard() {
		// Making the field non-focusable also drops its focus until showKeyboard restores it.
		searchEditText.setFocusable(false);
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}

	private void init(Context context) {
		this.selfView = this;
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.custom_search_button_map, this);
		recyclerView = findViewById(R.id.recycler_view);
		searchEditText = findViewById(R.id.id_search_et);
		closeImage = findViewById(R.id.id_img_close);
		searchText = findViewById(R.id.id_tv_search);
		rootLayout = findViewById(R.id.id_llayout_root);
		backIcon = findViewById(R.id.id_icon_back);
		closeImage.setOnClickListener(this);
		searchText.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		// A listener makes the root clickable, so taps on its background are absorbed; onClick has
		// no case for it, so they do nothing else.
		rootLayout.setOnClickListener(this);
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
				// Blank text hides the clear icon and empties the list. Every change, blank
				// included, goes to the listener, which must therefore be set before the text
				// first changes.
				String content = editable == null ? "" : editable.toString();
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
				// setText runs the text watcher, so the listener gets onSearchTextChanged with the
				// title before onItemSelected.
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
				// Clearing goes through the text watcher, which hides this icon, empties the list
				// and reports the empty text.
				searchEditText.setText("");
				break;
			}
			case R.id.id_tv_search: {
				selfView.setVisibility(GONE);
				hideKeyboard();
				if (listener != null) {
					// Passes the list from the last setData call, which is the empty list if the
					// text was cleared since then.
					listener.onSearchClicked(poiItems);
				}
				break;
			}
			case R.id.id_icon_back: {
				selfView.setVisibility(GONE);
				hideKeyboard();
				// setText("") runs the watcher, which clears the list and reports the empty text;
				// the listener is then told once more directly.
				searchEditText.setText("");
				this.listener.onSearchTextChanged("");
			}
			default:
				break;
		}
	}

	public void setData(List<PoiItem> data) {
		// The list is kept so the search button can hand it back, and the view scrolls to the top
		// so new results start at their first item.
		poiItems = data;
		adapter.setData(data);
		recyclerView.scrollToPosition(0);
	}

	public class RoundOutlineProvider extends ViewOutlineProvider {

		@Override
		public void getOutline(View view, Outline outline) {
			// A tenth of the smaller side: 400x200 gives 20, so the rect is (20, 20, 380, 200)
			// with radius 10. The bottom is not inset, and sides under 10 give margin 0.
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

	public CustomSearchButtonMapView(Context context) {
		super(context);
		init(context);
	}

	public CustomSearchButtonMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomSearchButtonMapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CustomSearchButtonMapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
}
