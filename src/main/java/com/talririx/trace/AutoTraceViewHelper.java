/*
 * Turns fragment visibility changes and UI clicks into trace events for TraceManager. Fragment
 * state is read by reflection through getUserVisibleHint, isHidden, isResumed and
 * getParentFragment. The public fragment methods therefore take a plain Object and first confirm
 * it is an instance of a framework or androidx Fragment class. When the fragment, and its parent
 * if it has one, pass the state checks, trackFragment filters by annotation, package name and
 * TraceManager.isTrackable before reporting a page enter. Each click overload derives a label and
 * a page name and passes them to sendClickEvent, which builds a BatchEvent for TraceManager.track.
 * Most entry points catch exceptions so tracking errors stay out of the calling listener.
 */
package com.talririx.trace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.annotation.Keep;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talririx.trace.event.BatchEvent;
import com.talririx.trace.event.TraceIgnore;

import app.util2.Logger2;
import util.DeviceInfoUtils;

import java.lang.reflect.Method;

/**
 * 埋点辅助：Fragment 可见性判断与点击事件上报
 */
public class AutoTraceViewHelper {

    /**
     * 判断 fragment 是否对用户可见
     */
    private static boolean isUserVisible(Object fragment) {
        try {
            // getMethod finds public methods, including inherited ones. A class without
            // getUserVisibleHint throws NoSuchMethodException, which is logged, and the fragment
            // then counts as not visible.
            Method isUserVisible = fragment.getClass().getMethod("getUserVisibleHint");
            if (isUserVisible != null) {
                return (boolean) isUserVisible.invoke(fragment);
            }
        } catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
        return false;
    }

    /**
     *  判断 fragment 是否被隐藏
     */
    private static boolean isHiddenFragment(Object fragment) {
        try {
            // On any reflective failure this returns false, meaning "not hidden". That is the
            // permissive answer for callers that test !isHiddenFragment.
            Method isHidden = fragment.getClass().getMethod("isHidden");
            if (isHidden != null) {
                return (boolean) isHidden.invoke(fragment);
            }
        } catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
        return false;
    }

    /**
     *  判断 fragment 是否处于 resumed 状态
     */
    private static boolean isResumedFragment(Object fragment) {
        try {
            // A failure returns false, which blocks reporting, because both callers need
            // isResumedFragment to be true.
            Method isResumed = fragment.getClass().getMethod("isResumed");
            if (isResumed != null) {
                return (boolean) isResumed.invoke(fragment);
            }
        } catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
        return false;
    }

    /**
     *  判断当前对象是否属于 Fragment 对象
     */
    private static boolean isFragment(Object object) {
        // Each Fragment class is looked up by name at call time, so the check works whichever
        // Fragment libraries are on the classpath. A class that cannot be loaded leaves its
        // variable null and is skipped below.
        Class<?> frameworkFragmentClass = null;
        try {
            frameworkFragmentClass = Class.forName("android.app.Fragment");
        } catch (Exception e) {
        }
        Class<?> supportFragmentClass = null;
        try {
            supportFragmentClass = Class.forName("androidx.fragment.app.Fragment");
        } catch (Exception ignored) {
        }

        Class<?> androidxFragmentClass = null;
        try {
            androidxFragmentClass = Class.forName("androidx.fragment.app.Fragment");
        } catch (Exception ignored) {
        }
        // If no Fragment class can be loaded, no object can be a fragment.
        if (supportFragmentClass == null && androidxFragmentClass == null && frameworkFragmentClass == null) {
            return false;
        }
        try {
            if ((supportFragmentClass != null && supportFragmentClass.isInstance(object)) ||
                    (androidxFragmentClass != null && androidxFragmentClass.isInstance(object)) ||
                    (frameworkFragmentClass != null && frameworkFragmentClass.isInstance(object))) {
                return true;
            }
        } catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
        return false;
    }

    /**
     * Stores the fragment's fully qualified class name on the view as a tag under a dedicated id.
     * A non-fragment leaves the view untouched, and the bundle is not read.
     */
    public static void setFragmentTag(Object fragment, View view, Bundle bundle) {
        try {
            if (!isFragment(fragment)) return;
            String name = fragment.getClass().getName();
            view.setTag(R.id.sensors_analytics_tag_view_fragment_name, name);
        } catch (Exception e) {
        }
    }

    /**
     * Example: eventName "OK" with page "com.app.MainActivity" gives event "click|default|OK" and
     * page "com.app.MainActivity?pvareaid=OK". An empty page is replaced by the package name. An
     * empty or null eventName is only logged, and nothing is sent.
     */
    private static void sendClickEvent(Context context, CharSequence eventName, String page) {
        try {
            if(TextUtils.isEmpty(eventName)) {
                Logger2.log("can't sendEvent, because point = " + eventName);
            } else {
                Logger2.log("sendEvent point = " + eventName + "  pa = " + page);
                BatchEvent event = new BatchEvent();
                event.setEvent("click" + "|" + "default" + "|" + eventName);
                event.setPage((TextUtils.isEmpty(page)? DeviceInfoUtils.getPackageName(context) : page) + "?pvareaid=" + eventName);
                TraceManager.track(event);
            }
        } catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
    }

    /**
     * Classes marked TraceIgnore are skipped, and so are classes whose canonical name contains one
     * of three library package prefixes. The rest report PAGE_ENTER only when isTrackable accepts
     * the class. An anonymous or local class has a null canonical name, so contains throws and the
     * exception is logged.
     */
    private static void trackFragment(Object fragment) {
        try {
            if (fragment.getClass().isAnnotationPresent(TraceIgnore.class)) return;
            String className = fragment.getClass().getCanonicalName();
            if (className.contains("com.bumptech.glide.manager") || className.contains("org.greenrobot.eventbus.util") || className.contains("android.arch.lifecycle")) {
                return;
            }
            if (TraceManager.isTrackable(fragment.getClass())) {
                Logger2.log("$$$" + fragment.getClass().getSimpleName());
                TraceManager.trackPage(fragment.getClass(), TraceManager.PAGE_ENTER);
            }
        }  catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
    }

    /**
     * Requires the fragment to be shown and user-visible, and a nested fragment also needs its
     * parent shown and user-visible. Unlike the two methods below, this one never checks resumed
     * state.
     */
    public static void trackFragmentVisible(Object fragment) {
        if (!isFragment(fragment)) return;
        try {
            Method getParentFragment = fragment.getClass().getMethod("getParentFragment");
            if (getParentFragment != null) {
                Object fragmentObj = getParentFragment.invoke(fragment);
                if (fragmentObj == null) {
                    if (!isHiddenFragment(fragment) && isUserVisible(fragment)) {
                        trackFragment(fragment);
                    }
                } else {
                    if (!isHiddenFragment(fragment) && isUserVisible(fragment)
                            && !isHiddenFragment(fragmentObj) && isUserVisible(fragmentObj)) {
                        trackFragment(fragment);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
    }

    public static void trackFragmentHidden(Object fragment, boolean hidden) {
        // Reports only when the hidden argument is false, isHidden() returns false and
        // the fragment is resumed. A child also needs its parent resumed, user-visible and not
        // hidden.
        if (!isFragment(fragment)) return;
        try {
            // getParentFragment returns null for a top-level fragment, and that selects the
            // single-fragment branch below.
            Object parentObj = null;
            Method getParentFragment = fragment.getClass().getMethod("getParentFragment");
            if (getParentFragment != null) {
                parentObj = getParentFragment.invoke(fragment);
            }
            if (parentObj == null) {
                if (!hidden && isResumedFragment(fragment) && !isHiddenFragment(fragment)) {
                    trackFragment(fragment);
                }
            } else {
                if (!hidden && isUserVisible(parentObj) && isResumedFragment(fragment) && isResumedFragment(parentObj) && !isHiddenFragment(fragment) && !isHiddenFragment(parentObj)) {
                    trackFragment(fragment);
                }
            }
        } catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
    }

    public static void trackFragmentVisibility(Object fragment, boolean isVisibleToUser) {
        // Reports only when isVisibleToUser is true, getUserVisibleHint() returns true
        // and the fragment is resumed. A child also needs its parent resumed, user-visible and not
        // hidden.
        if (!isFragment(fragment)) return;
        try {
            Object parentObj = null;
            Method getParentFragment = fragment.getClass().getMethod("getParentFragment");
            if (getParentFragment != null) {
                parentObj = getParentFragment.invoke(fragment);
            }
            if (parentObj == null) {
                if (isVisibleToUser && isResumedFragment(fragment) && isUserVisible(fragment)) {
                    trackFragment(fragment);
                }
            } else {//父fragment不为null
                // On this path only the parent's hidden state is tested; the child's own isHidden
                // is not consulted.
                if (isVisibleToUser && !isHiddenFragment(parentObj) && isResumedFragment(fragment)
                        && isResumedFragment(parentObj) && isUserVisible(fragment) && isUserVisible(parentObj)) {
                    trackFragment(fragment);
                }
            }
        } catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
    }

    /**
     * {@link DialogInterface.OnClickListener#onClick(DialogInterface, int)}
     *
     * @param dialog DialogInterface
     * @param which  int
     */
    @Keep
    public static void trackViewOnClick(DialogInterface dialog, int which) {
        // button is set only when the dialog is a platform or appcompat AlertDialog that has a
        // button for which.
        Button button = null;
        try {
            Dialog realDialog = null;
            // Every AlertDialog is a Dialog, so any Dialog passes. Other DialogInterface
            // implementations return without reporting.
            if (dialog instanceof AlertDialog || dialog instanceof Dialog) {
                realDialog = (Dialog) dialog;
            }
            if (realDialog == null) {
                return;
            }
            Context context = realDialog.getContext();
            // The activity comes from the dialog's context, or from the owner activity as a
            // fallback. It only supplies the page name.
            Activity activity = DeviceInfoUtils.findActivity(context);
            if (activity == null) {
                activity = realDialog.getOwnerActivity();
            }
            if (realDialog instanceof AlertDialog) {
                button = ((AlertDialog) realDialog).getButton(which);
            } else if (realDialog instanceof androidx.appcompat.app.AlertDialog) {
                button = ((androidx.appcompat.app.AlertDialog) realDialog).getButton(which);
            }
            // With no button at which (a list item, or a dialog that is no AlertDialog), "which-"
            // and the position are sent.
            CharSequence text = button == null ? "which-" + which : button.getText();
            sendClickEvent(context, TextUtils.isEmpty(text) ? "" : text, DeviceInfoUtils.getActivityName(activity));
        } catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
    }

    /**
     * {@link CompoundButton.OnCheckedChangeListener#onCheckedChanged(CompoundButton, boolean)}
     *
     * @param compoundButton View
     * @param isChecked      boolean
     */
    @Keep
    public static void trackViewOnClick(CompoundButton compoundButton, boolean isChecked) {
        Context context = compoundButton.getContext();
        if (context == null) {
            return;
        }
        Activity activity = DeviceInfoUtils.findActivity(context);
        // The label reflects the new state. SwitchCompat and ToggleButton report their on or off
        // text, and other buttons report their text. An empty label falls back to the view's
        // resource name.
        CharSequence text = null;
        if(compoundButton instanceof SwitchCompat) {
            text = isChecked ? ((SwitchCompat) compoundButton).getTextOn() : ((SwitchCompat) compoundButton).getTextOff();
        }else if(compoundButton instanceof ToggleButton){
            text = isChecked ? ((ToggleButton) compoundButton).getTextOn() : ((ToggleButton) compoundButton).getTextOff();
        } else {
            text = compoundButton.getText();
        }
        if(TextUtils.isEmpty(text)) text = DeviceInfoUtils.getViewResourceName(compoundButton);
        sendClickEvent(context, TextUtils.isEmpty(text) ? "" : text, DeviceInfoUtils.getActivityName(activity));
    }

    /**
     * {@link DialogInterface.OnMultiChoiceClickListener#onClick(DialogInterface, int, boolean)}
     *
     * @param dialog     DialogInterface
     * @param which      int
     * @param isChecked  boolean
     */
    @Keep
    public static void trackViewOnClick(DialogInterface dialog, int which, boolean isChecked) {
        try {
            Dialog realDialog = null;
            if (dialog instanceof AlertDialog || dialog instanceof Dialog) {
                realDialog = (Dialog) dialog;
            }
            if (realDialog == null) {
                return;
            }
            Context context = realDialog.getContext();
            Activity activity = DeviceInfoUtils.findActivity(context);
            if (activity == null) {
                activity = realDialog.getOwnerActivity();
            }
            // In a multi-choice dialog the label is the adapter item at which, used only when that
            // item is a String. Any other item type leaves text null.
            ListView listView = null;
            if (realDialog instanceof AlertDialog) {
                listView = ((AlertDialog) realDialog).getListView();
            } else if (realDialog instanceof androidx.appcompat.app.AlertDialog) {
                listView = ((androidx.appcompat.app.AlertDialog) realDialog).getListView();
            }

            CharSequence text = null;

            if (listView != null) {
                ListAdapter adapter = listView.getAdapter();
                Object itemObject = adapter.getItem(which);
                if (itemObject != null && itemObject instanceof String) {
                    text = (CharSequence) itemObject;
                }
            } else {
                // Without a list view the check state is sent instead, for example
                // "isChecked-true".
                text = "isChecked-" + isChecked;
            }
            // An empty label makes sendClickEvent log the click and drop it.
            sendClickEvent(context, TextUtils.isEmpty(text) ? "" : text, DeviceInfoUtils.getActivityName(activity));
        } catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
    }

    /**
     * {@link MenuItem.OnMenuItemClickListener#onMenuItemClick(MenuItem)}
     */
    @Keep
    public static void trackViewOnClick(Object menu, MenuItem item) {
        // The first argument is used as the context only when it is a Context. An empty menu title
        // falls back to the item's resource entry name.
        try {
            Context context = null;
            if (menu instanceof Context) {
                context = (Context) menu;
            }
            Activity activity = DeviceInfoUtils.findActivity(context);
            CharSequence title = item.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = context.getResources().getResourceEntryName(item.getItemId());
            }
            sendClickEvent(context, title, DeviceInfoUtils.getActivityName(activity));
        } catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
    }

    @Keep
    public static void trackViewOnClick(View view) {
        // The label is the view's resource name in every branch. The page is the visible
        // fragment's canonical name when the activity is a FragmentActivity that has one, and
        // otherwise the activity name. If the context yields no activity, nothing is sent.
        try {
            Activity activity = DeviceInfoUtils.findActivity(view.getContext());
            if (activity instanceof FragmentActivity) {
                Fragment visibleFragment = DeviceInfoUtils.findVisibleFragment((FragmentActivity) activity);
                if (visibleFragment != null) {
                    sendClickEvent(view.getContext(), DeviceInfoUtils.getViewResourceName(view), visibleFragment.getClass().getCanonicalName());
                } else {
                    sendClickEvent(view.getContext(), DeviceInfoUtils.getViewResourceName(view), DeviceInfoUtils.getActivityName(DeviceInfoUtils.findActivity(view.getContext())));
                }
            } else if (activity instanceof Activity) {
                sendClickEvent(view.getContext(), DeviceInfoUtils.getViewResourceName(view), DeviceInfoUtils.getActivityName(DeviceInfoUtils.findActivity(view.getContext())));
            }
        } catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
    }

}
