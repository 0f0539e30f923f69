/*
 * Date and time helpers. A lazily created singleton formats the current time and tests whether now
 * falls inside a time window. Static methods format a duration as minutes and seconds, and check
 * whether two dates fall on the same day within a minute limit.
 */
package happy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil2 {
    private static DateUtil2 dateUtil;

    private DateUtil2() {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static DateUtil2 getInstance() {
        if (dateUtil == null) {
            synchronized (DateUtil2.class) {
                if (dateUtil == null) {
                    dateUtil = new DateUtil2();
                }
            }
        }
        return dateUtil;
    }

    public String formatNow(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date curTime = new Date(System.currentTimeMillis());// 获取当前时间
        String now = sdf.format(curTime);
        return now;
    }

    /**
     * Hours are dropped from the output. For 3,725,000 ms, hour is 1, minute is 62 - 60 = 2 and
     * second is 3725 - 3600 - 120 = 5, giving "02:05".
     */
    public static String formatDuration(long ms) {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;

        int hour = (int) (ms / hh);
        int minute = (int) (ms / mi - hour * 60);
        int second = (int) (ms / ss - hour * 60 * 60 - minute * 60);

        // 只输出 分:秒，小时部分不显示
        String strMinute = twoDigits(minute);
        String strSecond = twoDigits(second);

        return strMinute + ":" + strSecond;
    }


    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : n + "";
    }

    /**
     * 判断当前时间属于class时间
     */
    public boolean isWithinRange(String startTime, String endTime, String format) {
        boolean result = false;
        // now is formatted and reparsed with the same pattern, so only the fields in the pattern
        // are compared. With "HH:mm", a start of "22:00" and an end of "06:00" wrap past midnight:
        // 23:00 counts as inside and 12:00 as outside. Both ends are inclusive, and a parse
        // failure returns false.
        SimpleDateFormat df = new SimpleDateFormat(format);

        try {
            Date startDate = df.parse(startTime);
            Date endDate = df.parse(endTime);
            Date now = df.parse(formatNow(format));

            if (startDate.after(endDate)) {// startTime > endTime;
                if (now.before(startDate) && now.after(endDate))
                    result = false;
                else
                    result = true;
            } else {// startTime < endTime;
                if (now.before(startDate) || now.after(endDate))
                    result = false;
                else
                    result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false only when both dates fall on the same calendar day and end is less than minute
     * minutes after start, which includes end being earlier. Every other case, including an
     * exception, returns true. For example, 10:00 and 10:04 with minute 5 gives 240000 < 300000,
     * so false.
     */
    public static boolean isSameDayWithinMinutes(Date startDate,
                                                 Date endDate, int minute) {
        boolean flag = true;
        try {

            // 结束时间
            GregorianCalendar end = new GregorianCalendar();
            end.setTime(endDate); // 结束时间
            int eYear = end.get(Calendar.YEAR); // 结束时间的 年
            int eMonth = end.get(Calendar.MONTH) + 1; // 结束时间的 月
            int eDay = end.get(Calendar.DAY_OF_MONTH); // 结束时间的 日

            // 开始时间
            GregorianCalendar start = new GregorianCalendar();
            start.setTime(startDate); // 开始时间
            int sYear = start.get(Calendar.YEAR); // 开始时间的 年
            int sMonth = start.get(Calendar.MONTH) + 1; // 开始时间的 月
            int sDay = start.get(Calendar.DAY_OF_MONTH); // 开始时间的 日

            // 计算相差多少时间，单位是毫秒
            long l = end.getTimeInMillis() - start.getTimeInMillis();

            // The limit 1000 * 60 * minute is int arithmetic and stays exact for minute up to
            // 35791.
            if (eYear == sYear) {
                // 年份一致在同一天
                if (eMonth == sMonth && eDay == sDay) {
                    // 毫秒转分钟
                    if (l < (1000 * 60 * minute)) {
                        // minute 分钟以内
                        flag = false;
                    }
                } else {
                    flag = true;
                }
            }
        } catch (Exception e) {
            System.err.println("计算出错：" + e.getMessage());
        }
        return flag;
    }

}
