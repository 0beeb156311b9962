/*
 * Static helpers that turn device and UI state into strings or objects: the hosting activity and
 * its class name, the last GPS fix, package name, screen size, mobile carrier, a view's resource
 * name, the visible fragment, and page-transition checks on names. The methods share no state and
 * can be called in any order. Missing permissions, data or input generally yield an empty string
 * or null instead of an exception.
 */
package util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.net.URLEncoder;
import java.util.List;

import app.util2.Logger2;

public class DeviceInfoUtils {
    /**
     * Returns null for a null context, for an application context, or when the wrapper chain ends
     * without reaching an Activity.
     */
    public static Activity findActivity(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                // Unwraps getBaseContext layers, stopping at the first Activity or at the first
                // base context that is not a ContextWrapper.
                while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof Activity) {
                    return (Activity) context;
                }
            }
        }

        return null;
    }

    public static String getActivityName(Activity activity) {
        if (activity != null) {
            // getCanonicalName returns null for anonymous or local activity classes, so the result
            // can be null even for a non-null activity.
            return activity.getClass().getCanonicalName();
        } else {
            return "";
        }
    }

    public static String getLocationString(Context context) {
        String locString = "";
        int coarsePermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int finePermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        // Both coarse and fine location must be granted; otherwise the empty string is returned
        // without touching the location service.
        if ((coarsePermission == PackageManager.PERMISSION_GRANTED) &&
            (finePermission == PackageManager.PERMISSION_GRANTED)) {
            LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider's cached last fix is read; no new location request is made, so
            // a device with no cached fix returns the empty string.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                @SuppressLint("MissingPermission")
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gpsLocation != null) {
                    // Example: latitude 31.2 and longitude 121.5 give "31.2,121.5,,", leaving two
                    // empty fields after the coordinates.
                    locString = gpsLocation.getLatitude() + "," + gpsLocation.getLongitude() + ",," + "";
                }
            }
        }

        return locString;
    }

    public static String getPackageName(Context context) {
        if (context == null) {
            return "";
        }

        return context.getApplicationContext().getPackageName();
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        if (dm == null) {
            return "";
        }

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Example: 1080 pixels wide and 2340 high give "1080*2340".
        return width + "*" + height;
    }

    public static String getCarrierName(Context context) {
        String CarrierName = "";

        int readPhoneStatePermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        // Without READ_PHONE_STATE the result is the empty string.
        if (readPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String IMSI;
            // getSubscriberId can still throw SecurityException on newer Android versions even
            // when this permission is held, so that case also returns the empty string.
            try {
                IMSI = telephonyManager.getSubscriberId();
            } catch (SecurityException e) {
                return "";
            }

            if (IMSI == null) {
                return "";
            }

            // Matches the IMSI against fixed prefixes; an unmatched prefix leaves the name empty,
            // which is then encoded and returned as the empty string.
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                CarrierName = "移动";
            } else if (IMSI.startsWith("46001")) {
                CarrierName = "联通";
            } else if (IMSI.startsWith("46003")) {
                CarrierName = "电信";
            }

            try {
                // Percent-encodes the UTF-8 bytes of the name, turning non-ASCII characters into
                // %XX sequences; an encoding failure keeps the unencoded name and only logs.
                CarrierName = URLEncoder.encode(CarrierName + "", "UTF-8");
            } catch (Exception e) {
                Logger2.log("TraceClient exception->" + e.getMessage());
            }
        }

        return CarrierName;
    }

    public static String getViewResourceName(View view) {
        // A view without an id has no resource entry; an id created at runtime throws
        // NotFoundException below, which also yields null.
        if (view == null || view.getId() == View.NO_ID) {
            return null;
        }
        Resources resources = view.getContext().getResources();
        try {
            return resources.getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }

    }

    public static Fragment findVisibleFragment(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Returns the first visible top-level fragment, preferring its first visible direct child;
        // only one level of children is searched.
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                List<Fragment> childFragmentList = fragment.getChildFragmentManager().getFragments();
                if (childFragmentList != null && childFragmentList.size() > 0) {
                    for (int i = 0; i < childFragmentList.size(); i++) {
                        Fragment childFragment = childFragmentList.get(i);
                        if (childFragment != null && childFragment.isVisible()) {
                            return childFragment;
                        }
                    }
                }
                // No visible child was found, so the visible parent itself is returned.
                return fragment;
            }
        }
        return null;
    }

    public static boolean isPageTransition(String pageName) {
        // Null or empty names are never transitions; contains matches "slide|" literally, pipe
        // included, since it does no pattern matching.
        return !TextUtils.isEmpty(pageName) && (pageName.contains("page_out")
            || pageName.contains("page_enter")
            || pageName.contains("slide|"));
    }

    public static boolean isPageEnterOrExit(String pageName) {
        // Same checks as isPageTransition without the slide marker, so a name containing only
        // "slide|" returns false here.
        return !TextUtils.isEmpty(pageName) && (pageName.contains("page_out")
            || pageName.contains("page_enter"));
    }
}
