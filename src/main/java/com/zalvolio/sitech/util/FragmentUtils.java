/*
 * Wraps transactions on an activity's support fragment manager: adding, replacing, removing,
 * detaching, popping and switching fragments. The add and replace methods tag each fragment with
 * its class name, and findFragmentByName and switchFragment later search for that tag, so the two
 * sides must stay consistent. Transactions are committed asynchronously with commit; the one
 * exception is the no-name case of popFragmentsByName, which pops immediately.
 */
package com.zalvolio.sitech.util;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment操作类
 *
 */
public class FragmentUtils {

    /**
     * Adds without arguments, tagged with the fragment's class name and not placed on the back
     * stack.
     */
    public static void addFragment(AppCompatActivity activity, int id, Fragment f) {
        addFragmentWithArgs(activity, id, f, null);
    }

    public static void popAllFragments(AppCompatActivity activity) {
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // popBackStack only queues a pop, so the entry count stays fixed during the loop and one
        // pop is queued per existing entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }

    public static void popBackStack(AppCompatActivity activity) {
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack in one
        // request.
        fragmentManager.popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * 查找指定tag名称的fragment实例
     *
     * @param activity
     * @param tag
     */
    public static Fragment findFragmentByName(AppCompatActivity activity, String tag) {
        if (activity == null) {
            return null;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Matches the class-name tags given by the add and replace methods here.
        return fragmentManager.findFragmentByTag(tag);
    }

    /**
     * 推栈指定tag名称的fragment实例
     */
    public static void popFragmentsByName(final AppCompatActivity activity, String... classNames) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (classNames.length == 0) {
            try {
                // With no names, only the top entry is popped, synchronously; failures are printed
                // rather than thrown.
                fragmentManager.popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                for (String className : classNames) {
                    // Each name pops the newest entry with that back-stack name and every entry
                    // above it; names match those given to addToBackStack, not fragment tags.
                    fragmentManager.popBackStack(className, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 移除一个fragment界面
     * 切记：必须要添加到一个orgId即可使用
     */
    public static void removeFragment(AppCompatActivity activity, Fragment remove) {
        // A null fragment is ignored; the activity must be non-null.
        if (remove == null) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transation = activity.getSupportFragmentManager().beginTransaction();
        transation.remove(remove);
        transation.commit();
    }

    /**
     * 移除一个fragment界面
     * 切记：必须要添加到一个orgId即可使用
     */
    public static void detachFragment(AppCompatActivity activity, Fragment detach) {
        androidx.fragment.app.FragmentTransaction transation = activity.getSupportFragmentManager().beginTransaction();
        // Detaching destroys the fragment's view but keeps the fragment in the manager, so it can
        // be attached again later.
        transation.detach(detach);
        transation.commit();
    }

    /**
     * 切换一个Fragment到指定的id，以类名作为tag
     */
    public static int replaceFragment(AppCompatActivity activity,
                                      int id, Fragment fragment) {
        int res = -1;
        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(id, fragment, fragment.getClass().getName());
        // commit returns a back-stack entry id only when the transaction was added to the back
        // stack; this one is not, so the returned value is negative.
        res = transaction.commit();
        return res;
    }

    /**
     * 添加一个Fragment到指定的id
     *
     * @param activity
     * @param id
     * @param fragment
     * @param bundle 参数
     * @return
     */
    public static int addFragmentWithArgs(AppCompatActivity activity, int id,
                                          Fragment fragment, Bundle bundle) {
        int res = -1;
        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (bundle != null) {
            // Arguments are set before commit so the fragment sees them when the transaction runs.
            fragment.setArguments(bundle);
        }
        transaction.add(id, fragment, fragment.getClass().getName());
        res = transaction.commit();
        return res;
    }

    /**
     * 替换一个fragment，界面不用回退上一界面
     */
    public static void replaceFragmentNoBack(AppCompatActivity activity, int id, Fragment fragment) {
        replaceFragmentOptions(activity, id, fragment, null, false);
    }

    /**
     * 替换一个Fragment,是否回退操作
     *
     * @param activity
     * @param id
     * @param fragment
     * @param isBack 是否回退
     */
    public static void replaceFragmentOptions(AppCompatActivity activity, int id,
                                              Fragment fragment, Bundle bundle, boolean isBack) {
        androidx.fragment.app.FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
        t.replace(id, fragment, fragment.getClass().getName());
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        if (isBack) {
            // Only with isBack does the back key undo this replace and restore the previous
            // fragment.
            t.addToBackStack(null);
        }
        t.commit();
    }

    /**
     * 切换界面
     */
    public static synchronized int switchFragment(AppCompatActivity activity, int id,
                                                  final Fragment oldFragment, Fragment newFragment) {
        // -1 means nothing happened: there is no new fragment, or it is already the current one.
        if (newFragment == null || newFragment == oldFragment) {
            return -1;
        }
        Fragment res = FragmentUtils.findFragmentByName(activity, newFragment.getClass().getName());
        // 1 means this is the first time: the new fragment is added under its class-name tag and
        // the old one stays in place.
        if (res == null) {
            addFragmentWithArgs(activity, id, newFragment, null);
            return 1;
        } else {
            // 2 means an instance with that tag already exists, so the old fragment is removed and
            // the existing instance is shown; the passed newFragment object itself is not used.
            androidx.fragment.app.FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
            if (oldFragment != null) {
                t.remove(oldFragment);
            }
            t.show(res);
            t.commit();
            return 2;
        }
    }
}
