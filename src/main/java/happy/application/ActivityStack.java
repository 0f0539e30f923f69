/*
 * Tracks open activities in one shared static list in the order they are pushed, so the last
 * element is the top of the stack. push appends, getTop reads the last entry, findActivity
 * searches from newest to oldest, finishActivity removes one entry and finishes it, and finishAll
 * finishes every activity still running while leaving the list as it is.
 */
package happy.application;

import android.app.Activity;

import happy.util.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description:Activity堆栈管理
 * </p>
 */
public class ActivityStack
{
    public static List<Activity> activities = new ArrayList<>();

    /**
     * 压入activity
     *
     * @param activity activity对象
     */
    public static synchronized void push(Activity activity)
    {
        activities.add(activity);
    }

    /**
     * 关闭指定activity
     */
    public static synchronized void finishActivity(Activity activity)
    {
        if (activities == null || activities.size() == 0)
            return;
        activities.remove(activity);
        // A finishing activity needs no second finish call, and one being recreated for a
        // configuration change such as rotation is not closed here.
        if (!activity.isFinishing() && !activity.isChangingConfigurations())
            activity.finish();
    }

    /**
     * 获取指定的activity
     *
     * @param clzName 类名
     */
    public static Activity findActivity(String clzName)
    {
        int size = activities.size() - 1;
        // Walking from the end returns the most recently pushed live match when several classes
        // match.
        for (int i = size; i >= 0; i--)
        {
            Activity activity = activities.get(i);
            if (activity.isFinishing() == false)
            {
                String actname = activity.getClass().getName();
                // Substring match on the fully qualified class name, so "Main" matches any class
                // whose full name contains "Main".
                if (actname.indexOf(clzName) >= 0)
                {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * 获取堆栈顶部activity
     */
    public static Activity getTop()
    {
        if (!EmptyUtils.isEmpty(activities))
        {
            return activities.get(activities.size() - 1);
        }

        return null;
    }

    /**
     * 关闭所有的activity
     */
    public static void finishAll()
    {
        if (activities != null)
        {
            for (Activity activity : activities)
            {
                if (!activity.isFinishing())
                    activity.finish();
            }
        }
    }
}
