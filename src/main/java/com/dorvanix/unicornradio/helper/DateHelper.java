package com.dorvanix.unicornradio.helper;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the events feed: date_of_event, event_start_time and event_end_time come as "yyyy-MM-dd HH:mm:ss".
 */
public class DateHelper {

    public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * @return the current month, 0 (January) to 11
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * @param month 0 (January) to 11
     * @return the month's name in the device language
     */
    public static String getMonth(int month) {
        return new DateFormatSymbols(Locale.getDefault()).getMonths()[month];
    }

    /**
     * @return the day of the month ("9", "19"), null if the date cannot be read
     */
    public static String getDayFromDateString(String date) {
        Calendar calendar = toCalendar(date);
        return calendar == null ? null : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * @return the date's month, 0 (January) to 11; 0 if the date cannot be read
     */
    public static int getMonthFromDateString(String date) {
        Calendar calendar = toCalendar(date);
        return calendar == null ? 0 : calendar.get(Calendar.MONTH);
    }

    /**
     * @return the time of the date, "HH:mm" or "hh:mm a"; null if the date cannot be read
     */
    public static String getStringTimeOnlyFromStringDate(String date, boolean is24HType) {
        return format(date, is24HType ? "HH:mm" : "hh:mm a");
    }

    /**
     * @return the date written out, e.g. "Saturday, 19 December 2026"; the input if it cannot be read
     */
    public static String getFormatedString(String date) {
        String formatted = format(date, "EEEE, dd MMMM yyyy");
        return formatted == null ? date : formatted;
    }

    /**
     * @return the date without its time, e.g. "19 Dec 2026"; the input if it cannot be read
     */
    public static String getOnlyDate(String date) {
        String formatted = format(date, "dd MMM yyyy");
        return formatted == null ? date : formatted;
    }

    private static String format(String date, String pattern) {
        Date parsed = parse(date);
        return parsed == null ? null : new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
    }

    private static Calendar toCalendar(String date) {
        Date parsed = parse(date);
        if (parsed == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        return calendar;
    }

    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
