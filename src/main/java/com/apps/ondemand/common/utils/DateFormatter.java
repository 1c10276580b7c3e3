package com.apps.ondemand.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * Formats the date in the device's time zone, e.g. "14:30, 05-03-2024" for
     * "HH:mm, dd-MM-yyyy". A null date gives "".
     */
    public static String format(Date date, String pattern) {
        if (date == null)
            return "";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Seven chart labels for the week of the calendar, Monday first and Sunday last, each the day
     * name and the day of month on two lines, e.g. "Mon\n06". Each day is taken in the calendar's
     * own week, so where weeks start on Sunday the last label is the Sunday that opens the week.
     */
    public static String[] getWeekDayLabels(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("EEE'\n'dd", Locale.getDefault());
        String[] labels = new String[7];
        for (int i = 0; i < 7; i++) {
            Calendar day = (Calendar) calendar.clone();
            // Calendar.MONDAY to SATURDAY are 2 to 7, and SUNDAY is 1.
            day.set(Calendar.DAY_OF_WEEK, (i + 1) % 7 + 1);
            labels[i] = format.format(day.getTime());
        }
        return labels;
    }
}
