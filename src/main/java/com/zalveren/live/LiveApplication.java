/*
 * Sets up the app at start: stores the instance, initializes HttpHelper, reads channel name and
 * code from manifest meta-data with a fallback pair, then runs AppInitializer. It also keeps a
 * static list of live activities, guarded by activityLock, that screens add and remove themselves
 * from, with lookups by simple class name, finishing all entries, and an exit that also cancels
 * notifications and kills the process.
 */
package com.zalveren.live;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalveren.live.http.HttpHelper;

import java.util.ArrayList;
import java.util.List;

public class LiveApplication extends Application {

    /**
     * Set in onCreate; null before the application is created.
     */
    public static Application instance;

    public static boolean isDebugMode = false;

    // 渠道名称
    public static String channelName = "";

    // 渠道号
    public static String channelCode = "";

    private static Object activityLock = new Object();

    /**
     * Appended in creation order, so the last entry is the newest; every access here holds
     * activityLock.
     */
    private static List<Activity> activityStack = new ArrayList<Activity>();

    public static Activity findActivityBySimpleName(String className) {
        Activity activity = null;
        synchronized (activityLock) {
            try {
                if(activityStack != null){
                    // Walks from newest to oldest, so the latest match wins; comparison ignores
                    // case and skips null or finishing entries.
                    for (int i = activityStack.size() - 1; i >= 0; i--) {
                        Activity act = activityStack.get(i);
                        if (act != null
                                && !act.isFinishing()
                                && act.getClass().getSimpleName()
                                .equalsIgnoreCase(className)) {
                            activity = act;
                            return activity;
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            }

        }
        return activity;
    }

    public static void finishAllActivities() {
        synchronized (activityLock) {
            if (activityStack != null) {
                for (Activity act : activityStack) {
                    // Entries are finished but not removed here.
                    if (!act.isFinishing()) {
                        act.finish();
                    }
                }
            }
        }
    }

    public static void addActivity(Activity activity) {
        synchronized (activityLock) {
            activityStack.add(activity);
        }

    }

    public static void exitApp(Context context) {
        synchronized (activityLock) {
            if (activityStack != null) {
                for (Activity act : activityStack) {
                    if (!act.isFinishing()) {
                        act.finish();
                    }
                }
            }
        }
        ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Kills its own process after finishing activities, so nothing after this call should be
        // relied on.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static Activity findActivityByNameContaining(String className) {
        synchronized (activityLock) {
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                Activity act = activityStack.get(i);
                // Case-sensitive substring match, newest first; null when nothing matches.
                if (!act.isFinishing()
                        && act.getClass().getSimpleName().contains(className)) {
                    return act;
                }
            }
        }
        return null;
    }

    public static void syncActivity(Activity activity) {
        synchronized (activityLock) {

        }
    }

    /**
     * Removing also finishes the activity if it is not already finishing or being recreated for a
     * configuration change. A null activity or an
     * empty list is ignored.
     */
    public static void removeActivity(Activity activity) {
        synchronized (activityLock) {
            if (activity != null && activityStack != null && activityStack.size() > 0) {
                // Drops the first equal entry; an activity not in the list is still finished when
                // the check below passes.
                activityStack.remove(activity);
                if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        instance = this;
        HttpHelper.init(this);
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            channelName = info.metaData.getString("Channel_Name");
            channelCode = info.metaData.getString("Channel_Code");

            // If either value equals the literal checked here, both are replaced by the fallback
            // pair so they stay together.
            if (channelName.equals("NomalName") || channelCode.equals("NomalCode")) {
                channelName = "google play";
                channelCode = "6MLO973NTJINB2D0SQV6PW9FOWSFEGGF3H8QK7YAFB74KESYEYHH1DY9C5ZCEO9D33KTUNFL";
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package info falls back to the same pair.
            e.printStackTrace();
            channelName = "google play";
            channelCode = "6MLO973NTJINB2D0SQV6PW9FOWSFEGGF3H8QK7YAFB74KESYEYHH1DY9C5ZCEO9D33KTUNFL";
        }

        super.onCreate();

        // Runs after the channel fields are set, so they hold their final values by then.
        AppInitializer.getInstance().init(getApplicationContext());
    }
}
