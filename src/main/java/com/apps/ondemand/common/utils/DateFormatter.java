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
     * Seven chart labels for the week of the calendar, Monday first, each the day name and the
     * day of month on two lines, e.g. "Mon\n06".
     */
    public static String[] getWeekDayLabels(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.setFirstDayOfWeek(Calendar.MONDAY);
        day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat format = new SimpleDateFormat("EEE'\n'dd", Locale.getDefault());
        String[] labels = new String[7];
        for (int i = 0; i < 7; i++) {
            labels[i] = format.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return labels;
    }
}
