/*
 * Formats timestamps as short strings, choosing time only, the yesterday label plus time, or full
 * date and time by how many local calendar days back the time falls.
 */
package happy.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.zalveren.live.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    public static String formatRelativeTime(Context context, long time) {
        // Whole local days since the epoch, so a month or year boundary counts as one day.
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        long day = (now + zone.getOffset(now)) / DateUtils.DAY_IN_MILLIS;
        long lastDay = (time + zone.getOffset(time)) / DateUtils.DAY_IN_MILLIS;
        // 0 means today; 1 means yesterday, e.g. now at 00:10 and time at 23:50 the night before;
        // 2 or more, or a future day giving a negative value, falls to the full date.
        switch ((int) (day - lastDay)) {
            case 0:
                return formatTime(time);
            case 1:
                return context.getString(R.string.yesterday) + " " + formatTime(time);
            default:
                return formatDateTime(time);
        }
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return formatter.format(new Date(time));
    }

    public static String formatTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }
}
