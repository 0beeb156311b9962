/*
 * Reports changes in the music stream's volume to one listener. register creates a broadcast
 * receiver for the volume-changed action. On each broadcast for STREAM_MUSIC, the receiver reads
 * the current volume and passes it to the listener. Set the listener, call register, then call
 * unregister when done, which also clears the listener.
 */
package com.zalvolio.sitech.util.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.lang.ref.WeakReference;

/**
 * 音量变化Observer
 * 在使用完需要unregister
 */

public class VolumeChangeObserver {

    private static final String VOLUME_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String VOLUME_STREAM_EXTRA = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    private Context context;
    private AudioManager audioManager;

    private boolean registered = false;

    private VolumeReceiver receiver;

    private VolumeChangeListener volumeListener;

    /**
     * The AudioManager is taken from the application context, while the given context is the one
     * that registers and unregisters the receiver.
     */
    public VolumeChangeObserver(Context context) {
        this.context = context;
        audioManager = (AudioManager) this.context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getCurrentVolume() {
        // -1 when no AudioManager is available; the receiver skips negative values, so the
        // listener never sees -1.
        return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : -1;
    }

    public int getMaxVolume() {
        // Falls back to 15 when no AudioManager is available.
        return audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 15;
    }

    public VolumeChangeListener getVolumeListener(){
        return this.volumeListener;
    }

    /**
     * Creates a new receiver each time and replaces the field, so call once before each
     * unregister.
     */
    public void register() {
        receiver = new VolumeReceiver(this);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(VOLUME_ACTION);
        context.registerReceiver(receiver, iFilter);
        registered = true;
    }

    public void setVolumeListener(VolumeChangeListener volumeChangeListener) {
        this.volumeListener = volumeChangeListener;
    }

    /**
     * Does nothing unless registered. If unregisterReceiver throws, the exception is printed and
     * both the listener and the registered flag stay as they were.
     */
    public void unregister() {
        if (registered) {
            try {
                context.unregisterReceiver(receiver);
                volumeListener = null;
                registered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class VolumeReceiver extends BroadcastReceiver {

        /**
         * The weak reference keeps the registered receiver from holding the observer alive.
         */
        private WeakReference<VolumeChangeObserver> observerRef;
        public VolumeReceiver(VolumeChangeObserver volumeObserver){
            observerRef = new WeakReference<VolumeChangeObserver>(volumeObserver);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (VOLUME_ACTION.equals(action)) {
                // A missing extra gives -1, which never matches STREAM_MUSIC, so such broadcasts
                // are ignored.
                int streamType = intent.getIntExtra(VOLUME_STREAM_EXTRA, -1);
                if (streamType == AudioManager.STREAM_MUSIC) {
                    VolumeChangeObserver observer = observerRef.get();
                    if (observer != null) {
                        VolumeChangeListener volumeChangeListener = observer.getVolumeListener();
                        if( volumeChangeListener != null){
                            int volume = observer.getCurrentVolume();
                            if( volume  >= 0){
                                volumeChangeListener.onVolumeChanged(volume);
                            }
                        }
                    }
                }
            }
        }
    }

    public interface VolumeChangeListener {
        void onVolumeChanged(int volume);
    }

}
