/*
 * Shows short messages in one shared Toast, always centred, using a custom text layout or a view
 * the caller supplies. Every text entry point ends in showTextWithDuration, which drops null or
 * empty text, then builds the view through the private constructor and shows the toast.
 * showResponseMessage first parses an HTTP response body and prefers its message over a default.
 * The shared toast is created on first use from that context's application context, and each later
 * call reconfigures and reuses it.
 */
package cn.talririx.library.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.talririx.library.common.R;
import cn.talririx.library.net.model.XTBaseHttpResponse;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import app.http.HttpResult;

import common.StringUtils;

/**
 * Toast帮助类，用来统一配置吐司各种竖直、水平位置，给到用户统一的体验效果！
 */
public class ToastUtils {

    /**
     * One Toast is shared by every call. It is created with the application context of the first
     * context passed and never reset, so a new message replaces the current one's view.
     */
    private static Toast toast = null;


    /**
     * The constructor does all the work on the static toast; the instance holds no state.
     * Duration, gravity and view are set again on every call, so nothing from an earlier showView
     * carries over.
     */
    private ToastUtils(Context context, CharSequence toastContent, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        TextView tv_toast_tip = view.findViewById(R.id.id_tv_toast_tip);
        tv_toast_tip.setText(toastContent);
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
    }

    /**
     * Always short and centred, whatever an earlier text call used.
     */
    public static void showView(Context context, View view) {
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
    }

    /**
     * 显示吐司，采用短时间显示
     *
     * @param context      上下文环境
     * @param resourceid   吐司内容的字符串资源id
     */
    public static void showResource(Context context, int resourceid) {
        // A zero or negative id is skipped before getString, which would throw for an id with no
        // resource.
        if (resourceid <= 0) {
            return;
        }
        showTextWithDuration(context, context.getString(resourceid), Toast.LENGTH_SHORT);
    }

    /**
     * 显示吐司，采用短时间显示
     *
     * @param context      上下文环境
     * @param toastContent 吐司内容
     */
    public static void showText(Context context, CharSequence toastContent) {
        // showTextWithDuration repeats this check, so callers that go to it directly get the same
        // filtering.
        if (toastContent == null || StringUtils.isEmpty(toastContent.toString())) {
            return;
        }
        showTextWithDuration(context, toastContent, Toast.LENGTH_SHORT);

    }

    public static void show(Context context, CharSequence toastContent) {
        showText(context, toastContent);
    }

    public static void showToast(Context context, CharSequence toastContent) {
        showText(context, toastContent);
    }

    /**
     * 显示吐司，自定义显示时间
     *
     * @param context      上下文环境
     * @param toastContent 吐司内容
     * @param duration     显示时间，为了适应android原生,两个方法：Toast.LENGTH_SHORT, Toast.LENGTH_LONG；
     */
    public static void showTextWithDuration(Context context, CharSequence toastContent, int duration) {
        if (toastContent == null || StringUtils.isEmpty(toastContent.toString())) {
            return;
        }

        ToastUtils toastUtils = new ToastUtils(context, toastContent, duration);
        toastUtils.show();

    }

    /**
     * The body is parsed as XTHttpResponse<Object> and shown long. A null parse result or an empty
     * message falls back to defMessage, and a null or empty defMessage shows nothing. A JSON
     * syntax error only prints the stack trace, so not even the default appears.
     */
    public static void showResponseMessage(Context context, HttpResult httpResult, String defMessage) {
        try {
            Gson                  gson      = new GsonBuilder().create();
            Type                  type      = new TypeToken<XTHttpResponse<Object>>() {}.getType();
            XTBaseHttpResponse    response = gson.fromJson(httpResult.getResponseText(), type);
            showTextWithDuration(context, response != null && !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : defMessage, Toast.LENGTH_LONG);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置toast显示在哪里,比如可以通过setGravity(Gravity.BOTTOM, 0, 0)
     * 使用setGravity方法设置显示的位置。后面两个参数是偏移位置，都设为0表示toast显示在正中间
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        // Any later text call resets gravity to centre, so this lasts only until the next message
        // is built.
        if (toast != null) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
    }

    /**
     * 显示
     */
    public void show() {
        if (toast != null) {
            toast.show();
        }
    }
}
