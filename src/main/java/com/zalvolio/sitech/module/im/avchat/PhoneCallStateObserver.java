package com.zalvolio.sitech.module.im.avchat;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zalvolio.im.ImLogRegistry;

/**
 * Tells whether the phone is in a normal phone call, so an incoming IM call can be refused as
 * busy.
 */
public class PhoneCallStateObserver {

    public enum PhoneCallStateEnum {
        IDLE,
        IN_CALL
    }

    private static final PhoneCallStateObserver INSTANCE = new PhoneCallStateObserver();

    public static PhoneCallStateObserver getInstance() {
        return INSTANCE;
    }

    /** IDLE also when the state can't be read (no context or no phone-state permission). */
    public PhoneCallStateEnum getPhoneCallState() {
        Context context = ImLogRegistry.getAppContext();
        try {
            TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = tm == null ? TelephonyManager.CALL_STATE_IDLE : tm.getCallState();
            return state == TelephonyManager.CALL_STATE_IDLE ? PhoneCallStateEnum.IDLE : PhoneCallStateEnum.IN_CALL;
        } catch (SecurityException e) {
            return PhoneCallStateEnum.IDLE;
        }
    }
}
