/*
 * Find-car screen. Tapping the button plays the light animations and sends the
 * open-search-lighting command to the car through CarControlManager. Success and failure are both
 * shown with DateUtils.showCommandResult on the UI thread, while the start, progress, timeout and
 * error callbacks do nothing. The back key finishes the screen with a zoom transition.
 */
package com.zalvolio.sitech.module.findcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.carcontrol.CarControlManager;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.carcontrol.CarCommandV1;
import com.zalvolio.sitech.model.carcontrol.CarControlCommand;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.DateUtils;

import app.listener.CarCommandCallback;

public class FindCarActivity extends BaseActivity {

    private Button findButton = null;
    private ImageView waveImage = null;
    private ImageView lightBackgroundImage = null;
    private ImageView carLightImage = null;

    private void initData() {
    }

    private void initViews() {
        waveImage = findViewById(R.id.id_img_wave);
        lightBackgroundImage = findViewById(R.id.id_img_bg_all_light);
        carLightImage = findViewById(R.id.id_img_car_light);
        findButton = findViewById(R.id.id_btn_find_car);
        // The activity itself is the listener; the onClick override below handles this button's
        // id.
        findButton.setOnClickListener(this);
    }

    private void startLightAnimation() {
        // Makes all three images visible, but loads GIFs only into the wave image and the
        // background light image, the latter with a 1000 ms cross-fade. carLightImage is shown
        // with whatever drawable it already has.
        waveImage.setVisibility(View.VISIBLE);
        lightBackgroundImage.setVisibility(View.VISIBLE);
        carLightImage.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(this).asGif().load(R.drawable.water_wave).into(waveImage);
        com.bumptech.glide.Glide.with(this).asGif().load(R.drawable.icon_bg_car_light)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(1000))
                .into(lightBackgroundImage);
    }

    private void sendSearchLightCommand() {
        // The command is chosen by the cmdId of COMMANDID_OPEN_SEARCHLIGHTING.
        CarControlManager.getInstance().runCommandById(CarControlCommand.COMMANDID_OPEN_SEARCHLIGHTING.cmdId, new CarCommandCallback() {

            @Override
            public void onStart(CarCommandV1 cmd) {

            }

            @Override
            public void onSuccess(final CarCommandV1 command) {
                // The result display is posted with runOnUiThread, so it does not rely on the
                // thread the callback arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DateUtils.showCommandResult(FindCarActivity.this, command);
                    }
                });
            }

            @Override
            public void onProgress(CarCommandV1 cmd) {

            }

            @Override
            public void onFailure(final CarCommandV1 command) {
                // Failure uses the same display as success, with showCommandResult given the
                // returned command in both cases.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DateUtils.showCommandResult(FindCarActivity.this, command);
                    }
                });
            }

            @Override
            public void onTimeout(CarCommandV1 cmd) {
            }

            @Override
            public void onError(Exception exception) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_car);
        initData();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is handled here. Returning true stops the default
        // back handling, so the zoom_in/zoom_out transition set right after finish applies. Other
        // keys go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                this.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_btn_find_car:
                // The animation starts before the command is sent, so the lights play whatever the
                // command's outcome.
                startLightAnimation();
                sendSearchLightCommand();
                break;
            default:
                break;
        }
    }
}
