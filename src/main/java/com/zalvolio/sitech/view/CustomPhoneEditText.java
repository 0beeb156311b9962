/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it holds text, and
 * empties the field when that icon is tapped. Each constructor ends in init, which builds and
 * hides the icon, forces a single line and registers the view as its own text watcher and touch
 * listener. After each edit, afterTextChanged sets the icon's visibility, and onTouch reads that
 * visibility to decide whether a tap clears the text.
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

public class CustomPhoneEditText extends AppCompatEditText implements TextWatcher, View.OnTouchListener {

	/**
	 * Read on every text change; after disableClearIcon the icon is hidden at the next edit, but
	 * one already showing stays until then.
	 */
	boolean clearIconAllowed = true;
	private Drawable clearIcon;
	private Context context;

	private void init(Context context) {
		this.context = context;
		clearIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.map_icon_close));
		// setCompoundDrawables draws with the drawable's own bounds, so without these the icon
		// would have zero size.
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
		// Only the right slot changes; any left, top and bottom drawables are passed back as they
		// were.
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
	 * Setting the text runs afterTextChanged, so the icon follows the new content; the cursor is
	 * then put at its end, and null leaves the field untouched.
	 */
	private void setContent(StringBuffer content) {
		if (content == null) {
			return;
		}
		setText(content.toString());
		setSelection(content.length());
	}

	public CustomPhoneEditText(Context context) {
		super(context);
		init(context);
	}

	public CustomPhoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomPhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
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
		// The hit strip is the icon's width inside the right padding: width 300, right padding 10,
		// icon 40 means any x above 250. Touches there return true, so the field never handles
		// them, icon shown or not.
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
		// Trims, then removes every ASCII space, so " 138 0013 " becomes "1380013"; text of only
		// spaces gives "".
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
