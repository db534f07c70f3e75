package app.export;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * DateFormatter - formats dates with a pattern in a time zone.
 */
public final class DateFormatter {

    public static String format(Date date, String pattern, ZoneId zone) {
        // The zone is required: an Instant has no date fields to format without one.
        return DateTimeFormatter.ofPattern(pattern).withZone(zone).format(date.toInstant());
    }

}
