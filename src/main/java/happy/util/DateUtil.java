package happy.util;

import android.content.Context;

import com.zalveren.live.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String formatRelativeTime(Context context, long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd", Locale.getDefault());
        Date now = new Date(System.currentTimeMillis());
        Date lastNow = new Date(time);
        int month = Integer.parseInt(simpleDateFormat.format(now));
        int lastMonth = Integer.parseInt(simpleDateFormat.format(lastNow));
        switch (month - lastMonth) {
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
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }
}
