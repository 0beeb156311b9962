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

    public static void addFragment(AppCompatActivity fm, int id, Fragment f) {
        addFragmentWithArgs(fm, id, f, null);
    }

    public static void popAllFragments(AppCompatActivity fm) {
        if (fm == null) {
            return;
        }
        FragmentManager fragmentManager = fm.getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }

    public static void popBackStack(AppCompatActivity fm) {
        if (fm == null) {
            return;
        }
        FragmentManager fragmentManager = fm.getSupportFragmentManager();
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
                fragmentManager.popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                for (String className : classNames) {
                    fragmentManager.popBackStack(className, 1);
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
        transation.detach(detach);
        transation.commit();
    }

    /**
     * 切换一个Fragment到指定的id，以类名作为tag
     */
    public static int replaceFragment(AppCompatActivity activity,
                                      int id, Fragment fg) {
        int res = -1;
        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(id, fg, fg.getClass().getName());
        res = transaction.commit();
        return res;
    }

    /**
     * 添加一个Fragment到指定的id
     *
     * @param fm
     * @param id
     * @param fg
     * @param bundle 参数
     * @return
     */
    public static int addFragmentWithArgs(AppCompatActivity fm, int id,
                                          Fragment fg, Bundle bundle) {
        int res = -1;
        androidx.fragment.app.FragmentTransaction transaction = fm.getSupportFragmentManager().beginTransaction();
        if (bundle != null) {
            fg.setArguments(bundle);
        }
        transaction.add(id, fg, fg.getClass().getName());
        res = transaction.commit();
        return res;
    }

    /**
     * 替换一个fragment，界面不用回退上一界面
     */
    public static void replaceFragmentNoBack(AppCompatActivity fm, int id, Fragment Mfg) {
        replaceFragmentOptions(fm, id, Mfg, null, false);
    }

    /**
     * 替换一个Fragment,是否回退操作
     *
     * @param fm
     * @param id
     * @param Mfg
     * @param isBack 是否回退
     */
    public static void replaceFragmentOptions(AppCompatActivity fm, int id,
                                              Fragment Mfg, Bundle bundle, boolean isBack) {
        androidx.fragment.app.FragmentTransaction t = fm.getSupportFragmentManager().beginTransaction();
        t.replace(id, Mfg, Mfg.getClass().getName());
        if (bundle != null) {
            Mfg.setArguments(bundle);
        }
        if (isBack) {
            t.addToBackStack(null);
        }
        t.commit();
    }

    /**
     * 切换界面
     */
    public static synchronized int switchFragment(AppCompatActivity fm, int id,
                                                  final Fragment oldFragment, Fragment newFragment) {
        if (newFragment == null || newFragment == oldFragment) {
            return -1;
        }
        Fragment res = FragmentUtils.findFragmentByName(fm, newFragment.getClass().getName());
        if (res == null) {
            addFragmentWithArgs(fm, id, newFragment, null);
            return 1;
        } else {
            androidx.fragment.app.FragmentTransaction t = fm.getSupportFragmentManager().beginTransaction();
            if (oldFragment != null) {
                t.remove(oldFragment);
            }
            t.show(res);
            t.commit();
            return 2;
        }
    }
}
