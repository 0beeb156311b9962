package com.zalvolio.sitech.module.im.avchat;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Plays the call sounds: the ringtone for an incoming call (RING) and the notification tone while
 * an outgoing call connects (CONNECTING). One sound at a time.
 */
public class AVChatSoundPlayer {

    public enum RingerTypeEnum {
        RING,
        CONNECTING
    }

    private static AVChatSoundPlayer instance;
    private final Context context;
    private Ringtone ringtone;

    private AVChatSoundPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AVChatSoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AVChatSoundPlayer(context);
        }
        return instance;
    }

    public synchronized void play(RingerTypeEnum type) {
        stop();
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(
                type == RingerTypeEnum.RING ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public synchronized void stop() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }
}
