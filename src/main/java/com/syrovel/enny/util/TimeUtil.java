/*
 * Converts epoch seconds to Dates and turns dates and durations into display strings. Dates use
 * fixed date and date-time patterns in the device's default locale, and durations use a
 * minute:second form. Past times get relative labels, which fall back to the full date-time once a
 * week or more has passed.
 */
package com.syrovel.enny.util;

import android.content.Context;

import com.syrovel.enny.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Provide some util function related with time.
 */
public class TimeUtil {
    public static final String DATE_FORMAT_STRING = "yyyy/MM/dd";
    public static final int SECOND_BY_MILISECONDS = 1000;
    public static final int MINUTE_BY_SECONDS = 60;
    public static final int HOUR_BY_MINUTES = 60;
    public static final int DAY_BY_HOURS = 24;
    public static final int WEEK_BY_DAYS = 7;
    public static final int YEAR_BY_MONTHS = 12;
    public static final long DEFAULT_EPOCH_TIME = 946684800L;
    public static final String DATE_TIME_FORMAT_STRING = "yyyy/MM/dd HH:mm:ss";
    private static final String TIME_SPAN_BY_MINUTES_SECONDS_FORMATTER = "%02d:%02d";

    /**
     * @param epochInSeconds The number of seconds since January 1, 1970.
     * @return The equivalent {@link java.util.Date}.
     */
    public static Date fromEpoch(long epochInSeconds) {
        // Seconds are scaled to milliseconds in long arithmetic, so 90 becomes a Date 90000 ms
        // after the epoch.
        return new Date(epochInSeconds * SECOND_BY_MILISECONDS);
    }

    public static String formatDateTime(Date date) {
        // A new formatter is built on every call, so callers never share a formatter instance.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT_STRING,
                Locale.getDefault());

        return simpleDateFormat.format(date);
    }

    public static String formatDate(long milliseconds) {
        Date expiredDate = new Date(milliseconds);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_STRING, Locale.getDefault());
        return sdf.format(expiredDate);
    }

    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_STRING, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Integer division drops any partial second: 125999 ms gives 2 minutes and 5 seconds,
     * formatted as "02:05". Minutes are not capped at 59, so one hour shows as "60:00".
     */
    public static String getMMSSFromMiliseconds(int miliseconds) {
        int minutes = miliseconds / SECOND_BY_MILISECONDS / MINUTE_BY_SECONDS;
        int seconds = miliseconds / SECOND_BY_MILISECONDS % MINUTE_BY_SECONDS;

        return String.format(TIME_SPAN_BY_MINUTES_SECONDS_FORMATTER, minutes, seconds);
    }

    public static String getPastTimeSpan(Context context, Date pastTime) {
        String diffTime;
        long currentTime = System.currentTimeMillis();
        // Elapsed whole seconds; below, this value is divided down through minutes, hours and
        // days, and each step truncates.
        long timeSpan = (currentTime - pastTime.getTime()) / SECOND_BY_MILISECONDS;

        // Under 30 seconds reads as just now, and 30 to 59 seconds as a count of seconds. For
        // example, 7500 seconds becomes 125 minutes and then 2 hours, which gives the hours label.
        if (timeSpan < 30) {
            diffTime = context.getString(R.string.past_time_just_now);
        } else if (timeSpan < MINUTE_BY_SECONDS) {
            diffTime = context.getString(R.string.past_time_seconds, timeSpan);
        } else {
            timeSpan = timeSpan / MINUTE_BY_SECONDS;

            if (timeSpan < HOUR_BY_MINUTES) {
                diffTime = context.getString(R.string.past_time_minutes, timeSpan);
            } else {
                timeSpan = timeSpan / HOUR_BY_MINUTES;

                if (timeSpan < DAY_BY_HOURS) {
                    diffTime = context.getString(R.string.past_time_hours, timeSpan);
                } else {
                    timeSpan = timeSpan / DAY_BY_HOURS;

                    if (timeSpan < WEEK_BY_DAYS) {
                        diffTime = context.getString(R.string.past_time_days, timeSpan);
                    } else {
                        // Seven days or more shows the absolute date and time instead of a
                        // relative label.
                        diffTime = formatDateTime(pastTime);
                    }
                }
            }
        }

        return diffTime;
    }
}
