package com.zalvolio.sitech.util;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import common.PreferenceHelper;
import cn.talririx.library.common.base.XTBaseApplication;

/**
 * Fingerprint check used to unlock the car: whether the device can use it, whether the user
 * switched it on (in the car control settings) and the authentication itself.
 */
public class FingerprintAuth {
    /** Preference written by the car control settings screen. */
    private static final String KEY_FINGERPRINT_STATUS = "SP_FINTERPRINT_STATUS";

    public static final FingerprintAuth instance = new FingerprintAuth();

    private CancellationSignal cancellationSignal;

    private FingerprintAuth() {
    }

    private Context context() {
        return XTBaseApplication.getInstance();
    }

    public boolean isSupported() {
        return FingerprintManagerCompat.from(context()).isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return FingerprintManagerCompat.from(context()).hasEnrolledFingerprints();
    }

    public boolean isFingerprintOpened() {
        return PreferenceHelper.getBoolean(context(), KEY_FINGERPRINT_STATUS, false);
    }

    /**
     * Whether a fingerprint can unlock: supported, enrolled and switched on by the user.
     */
    public boolean isAvailable() {
        return isSupported() && hasEnrolledFingerprints() && isFingerprintOpened();
    }

    /**
     * Starts listening for a finger; a previous listening is cancelled first.
     */
    public void authenticate(FingerprintManagerCompat.AuthenticationCallback callback) {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        cancellationSignal = new CancellationSignal();
        FingerprintManagerCompat.from(context()).authenticate(null, 0, cancellationSignal, callback, null);
    }
}
