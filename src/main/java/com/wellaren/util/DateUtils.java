/*
 * Formats a date as the device's medium date format followed by its time format, joined by one
 * space.
 */
package com.wellaren.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {
    private DateUtils() {
    }

    /** The date and time in the device's formats, in the given time zone. */
    public static String formatDateTime(Context context, Date date, TimeZone timeZone) {
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        // Each format computes its own fields, so both need the zone. If only one had it, the date
        // and the time could come from different zones, and near midnight the date could be a day
        // off.
        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }
}
