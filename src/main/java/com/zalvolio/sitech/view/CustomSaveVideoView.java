/*
 * A RelativeLayout that inflates a save-video prompt into itself and handles its taps. init finds
 * the backdrop, save and cancel views and sends all three clicks to onClick. The host registers an
 * OnSaveVideoListener through setMyOnClickListener to learn when save is chosen.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;

public class CustomSaveVideoView extends RelativeLayout implements View.OnClickListener {

	private Context context;
	private RelativeLayout rootLayout;
	private AppCompatTextView cancelText;
	private AppCompatTextView saveVideoText;
	private OnSaveVideoListener listener;

	public interface OnSaveVideoListener{
		void onSave();
	}

	private void init(Context context){
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.custom_save_video_view, this);

		rootLayout = findViewById(R.id.id_rl_root);
		saveVideoText = findViewById(R.id.id_tv_save_video);
		cancelText = findViewById(R.id.id_tv_cancel);

		rootLayout.setOnClickListener(this);
		saveVideoText.setOnClickListener(this);
		cancelText.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// The backdrop and cancel only hide the prompt. Save hides it first, then calls onSave if
		// a listener is set; with none, hiding is all that happens.
		switch (view.getId()) {
			case R.id.id_rl_root:
			case R.id.id_tv_cancel: {
				this.setVisibility(GONE);
				break;
			}
			case R.id.id_tv_save_video: {
				this.setVisibility(GONE);
				if (listener != null) {
					listener.onSave();
				}
				break;
			}

		}
	}

	public void setMyOnClickListener(OnSaveVideoListener myOnClickListener){
		this.listener = myOnClickListener;
	}

	public CustomSaveVideoView(Context context) {
		super(context);
		init(context);
	}

	public CustomSaveVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomSaveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CustomSaveVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
}
