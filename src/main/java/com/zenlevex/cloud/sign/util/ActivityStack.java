/*
 * Static registry of live activities, so that finishAll can close every one at once, for example
 * on logout. push adds an activity once even if it is pushed twice, and remove drops it.
 */
package com.zenlevex.cloud.sign.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    private static List<Activity> activities;


    public static void finishAll() {
        if (activities == null || activities.isEmpty()) {
            activities = null;
            return;
        }
        // Loops over a copy, so remove calls made while activities finish cannot change the list
        // being iterated. The shared list keeps its entries until remove is called for each.
        List<Activity> activityList = new ArrayList<>();
        activityList.addAll(activities);
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    public static synchronized void push(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }

    }

    public static void remove(Activity activity) {
        if (activities == null || activities.isEmpty()) {
            return;
        }
        activities.remove(activity);
    }
}
