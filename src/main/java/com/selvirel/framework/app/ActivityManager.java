package com.selvirel.framework.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 界面管理：BaseActivity 等在创建时加入、销毁时移除
 */
public class ActivityManager {

    private static final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static void onActivityCreate(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void onActivityDestroy(Activity activity) {
        activities.remove(activity);
    }

    /**
     * A copy in creation order, so the last one is the newest. Callers may finish activities while
     * walking it.
     */
    public static List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    /**
     * Finishes every tracked activity of exactly this class and stops tracking it.
     */
    public static void finish(Class<?> clazz) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass() == clazz) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    public static void finishAll() {
        List<Activity> all = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
