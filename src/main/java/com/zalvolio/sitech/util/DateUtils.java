/*
 * Gathers unrelated helpers: date formatting, connection checks, masking of mobile numbers, names
 * and card numbers, an email check, clickable coloured text and the toast for a car command
 * result. It also reads the stored Bluetooth key, prefills an SMS and reads an asset as text. The
 * network checks share getActiveNetwork, and the masking helpers share mask. The methods keep no
 * state between calls.
 */
package com.zalvolio.sitech.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;

import com.zalvolio.sitech.model.carcontrol.CarCommandV1;
import com.zalvolio.sitech.module.ble.BleInfoConvert;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import cn.talririx.library.common.base.XTBaseApplication;
import common.PreferenceHelper;
import common.StringUtils;

public class DateUtils {

    /**
     * The local part allows word characters, dots, plus signs and hyphens, and the domain needs at
     * least one dot-separated label after its first part, so a domain with no dot fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static String formatTime(long millis) {
        return formatDate(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(long millis) {
        return formatDate(millis, "yyyy-MM-dd");
    }

    /**
     * A new SimpleDateFormat is built on each call because instances are not thread-safe. The time
     * zone is the device default.
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static boolean isNetworkAvailable(Context context) {
        // Requires an established connection; a network that is still connecting counts as
        // unavailable.
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", or "无" without a connection.
     */
    public static String getNetworkType(Activity activity) {
        NetworkInfo info = getActiveNetwork(activity);
        if (info == null || !info.isConnected()) {
            return "无";
        }
        // Wi-Fi is checked first, because the subtype below describes mobile networks.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any mobile subtype not listed here, including unknown ones, falls through to "3G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }

    /**
     * A null context or a missing ConnectivityManager gives null, which both callers treat as no
     * connection.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 138****1234
     */
    public static String maskMobile(String mobile) {
        // Input shorter than 11 characters is returned unchanged. Otherwise the first 3 and last 4
        // characters are kept, so "13812341234" becomes "138****1234". A 12-character input also
        // gets exactly four stars, so the length is not preserved.
        if (StringUtils.isEmpty(mobile) || mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    public static String formatMobile(String mobile) {
        return maskMobile(mobile);
    }

    public static String formatPhone(String mobile) {
        return maskMobile(mobile);
    }

    /**
     * Keeps the last character of the name.
     */
    public static String formatRealName(String name) {
        if (StringUtils.isEmpty(name)) {
            return name;
        }
        // Every character but the last becomes a star: "ABC" gives "**C". A one-character name is
        // returned unchanged.
        return mask(name.length() - 1) + name.substring(name.length() - 1);
    }

    /**
     * Keeps the first and the last character of the card number.
     */
    public static String formatCardId(String cardId) {
        if (StringUtils.isEmpty(cardId) || cardId.length() < 3) {
            return cardId;
        }
        // Input shorter than 3 characters is returned unchanged. "1234567" gives "1*****7",
        // keeping the original length.
        return cardId.charAt(0) + mask(cardId.length() - 2) + cardId.charAt(cardId.length() - 1);
    }

    /**
     * A count of zero or less gives an empty string.
     */
    private static String mask(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    public static boolean isEmail(String email) {
        return !StringUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * The text with [start, end) clickable and coloured.
     */
    public static SpannableString makeClickableText(String text, ClickableSpan span, int start, int end, int color) {
        // start and end must lie within the text, or setSpan throws. Both spans cover the same
        // range, and the exclusive flags keep text inserted at either edge outside them.
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static SpannableString createClickableText(String text, ClickableSpan span, int start, int end, int color) {
        return makeClickableText(text, span, start, end, color);
    }

    public static SpannableString buildClickableText(String text, ClickableSpan span, int start, int end, int color) {
        return makeClickableText(text, span, start, end, color);
    }

    public static void showCommandResult(Activity activity, CarCommandV1 cmd) {
        // The command's own message takes priority over its description. If both are empty, no
        // toast is shown.
        String message = StringUtils.isEmpty(cmd.message) ? cmd.getDescription() : cmd.message;
        if (!StringUtils.isEmpty(message)) {
            cn.talririx.library.common.view.ToastUtils.showText(activity, message);
        }
    }

    /**
     * The Bluetooth key JSON that BleInfoConvert stored (Base64 encoded), or "".
     */
    public static String getLocalBleKey() {
        String stored = PreferenceHelper.getString(XTBaseApplication.getInstance().getApplicationContext(),
                BleInfoConvert.BLE_KEY_KEY);
        if (StringUtils.isEmpty(stored)) {
            return "";
        }
        // The bytes are turned into text with the platform default charset. A stored value that is
        // not valid Base64 makes decode throw.
        return new String(Base64.decode(stored, Base64.DEFAULT));
    }

    public static String getStoredBleKey() {
        return getLocalBleKey();
    }

    public static void sendSms(Context context, String phone, String message) {
        // The smsto: URI prefills the recipient, and the sms_body extra prefills the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", message);
        // Starting an activity from a non-activity context needs a new task, otherwise
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String readAssetString(Context context, String fileName) {
        // The stream is read in 1 KB chunks and decoded as UTF-8. try-with-resources closes it.
        // Any failure, including a missing asset, returns null instead of throwing.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
