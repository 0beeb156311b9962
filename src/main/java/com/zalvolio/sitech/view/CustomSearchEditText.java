/*
 * An EditText with a clear icon in the right compound-drawable slot that shows while there is text
 * and clears the field on tap. init, run by each constructor, creates and hides the icon, limits
 * the field to one line and attaches this view as text watcher and touch listener. The watcher
 * decides visibility from the text and clearIconAllowed. The touch handler clears only when the
 * icon's visibility flag is set.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zalvolio.sitech.R;
import common.StringUtils;

public class CustomSearchEditText extends AppCompatEditText implements TextWatcher, View.OnTouchListener {

	/**
	 * Checked on each edit; disableClearIcon hides the icon only from the next text change on.
	 */
	boolean clearIconAllowed = true;
	private Drawable clearIcon;
	private Context context;

	private void init(Context context) {
		this.context = context;
		clearIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.map_icon_close));
		// setCompoundDrawables relies on the drawable's own bounds; without them the icon would
		// not be drawn at a size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		setMaxLines(1);
		setSingleLine();
		addTextChangedListener(this);
		setOnTouchListener(this);
	}

	private void setClearIconVisible(boolean visible) {
		clearIcon.setVisible(visible, false);
		Drawable[] compoundDrawables = getCompoundDrawables();
		// Only the right drawable is swapped; the other three slots keep what they held.
		setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], visible ? clearIcon : null, compoundDrawables[3]);
	}

	private void setClearTextIconShow(StringBuffer s) {
		if (StringUtils.isEmpty(s.toString()) || !clearIconAllowed) {
			setClearIconVisible(false);
		} else {
			setClearIconVisible(true);
		}
	}

	/**
	 * setText fires afterTextChanged, updating the icon, and setSelection moves the cursor to the
	 * end; null is ignored.
	 */
	private void setContent(StringBuffer content) {
		if (content == null) {
			return;
		}
		setText(content.toString());
		setSelection(content.length());
	}

	public CustomSearchEditText(Context context) {
		super(context);
		init(context);
	}

	public CustomSearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		setClearTextIconShow(new StringBuffer(s));
	}

	public void disableClearIcon(){
		this.clearIconAllowed = false;
	}

	public void disable(){
		setClearIconVisible(false);
		setEnabled(false);
		setTextColor(context.getResources().getColor(R.color.custom_charge_station_info_view_title_alpha));

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The strip counted as the icon is its width inside the right padding: a width of 240,
		// padding 8 and icon width 32 give x above 200. Taps in the strip are consumed even when
		// the icon is hidden.
		if (((int) event.getX()) > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (clearIcon.isVisible()) {
					setError(null);
					setText("");
					setClearIconVisible(false);
				}
			}

			return true;
		}

		return false;
	}

	public String getMTextWithoutSpace(){
		// Trimmed, then stripped of every ASCII space: " 12 34 " returns "1234", and an all-space
		// field returns "".
		String mobile = getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			return "";
		}

		if (StringUtils.isEmpty(mobile.trim())) {
			return "";
		}

		if (StringUtils.isEmpty(mobile.trim().replaceAll(" ", ""))) {
			return "";
		}

		return mobile.trim().replaceAll(" ", "").trim();
	}

}
