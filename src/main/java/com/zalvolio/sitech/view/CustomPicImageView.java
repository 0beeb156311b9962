/*
 * An AppCompatImageView that, through any constructor, gets a fixed background drawable and a
 * camera icon as its image, scaled with FIT_CENTER so the whole icon fits inside the view.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalvolio.sitech.R;

public class CustomPicImageView extends AppCompatImageView {

	public CustomPicImageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.setBackgroundResource(R.drawable.bg_feedback_img);
		this.setImageResource(R.drawable.feedback_camera_icon);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public CustomPicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomPicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

}
