/*
 * Fixed zones, a shared ISO-style pattern with an offset and optional milliseconds, and helpers
 * that build, parse, format and convert date-times with it. parse trims sub-millisecond digits
 * from UTC timestamps so they fit the pattern, and the Date conversions pass through Instant.
 */
package tasty.common.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Various date time related constants and utility functions<br/>
 * <ul>
 *     <li>Constants for timezones</li>
 *     <li>Util functions for parsing and formatting</li>
 * </ul>
 */
public enum DateTimeUtil {
    $;

    public static final ZoneId NEW_YORK = ZoneId.of("America/New_York");
    public static final ZoneId UTC = ZoneOffset.UTC;

    /**
     * General format<br/>
     * optional milliseconds, with offset<br/>
     */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss[.SSS]XXX";
    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(DATE_TIME_PATTERN);
    /**
     * An Instant has no calendar fields, so formatting one needs a zone; with UTC the offset
     * prints as Z.
     */
    public static final DateTimeFormatter INSTANT_FORMATTER = DATE_TIME_FORMATTER.withZone(UTC);

    /**
     * Checks shape only: years 1900 to 2999, months 01 to 12, days 01 to 31 regardless of month,
     * hours 00 to 23, and anything after the seconds.
     */
    public static final String DATE_TIME_REGEX_STRING = "^((19|2[0-9])[0-9]{2})-(0[1-9]|1[012])-(0[1-9]|[12][0-9]|3[01])T([01][0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9].*";
    public static final Pattern DATE_TIME_REGEX_PATTERN = Pattern.compile(DATE_TIME_REGEX_STRING);
    // UTC timestamps carrying more than millisecond precision; group 1 holds the extra digits
    public static final Pattern OEL_TIMESTAMP = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}(\\d{3,6})Z$");

    public static ZonedDateTime of(int y, int M, int d, int H, int m, int s, int ms, ZoneId zoneId) {
        // Milliseconds become nanoseconds, so 123 gives 123000000; 1000 or more exceeds the
        // nano-of-second range and ZonedDateTime.of throws.
        int nanoOfSecond = (int) TimeUnit.NANOSECONDS.convert(ms, TimeUnit.MILLISECONDS);
        return ZonedDateTime.of(y, M, d, H, m, s, nanoOfSecond, zoneId);
    }

    public static ZonedDateTime ofNewYork(int y, int M, int d, int H, int m, int s, int ms) {
        return of(y, M, d, H, m, s, ms, NEW_YORK);
    }

    public static ZonedDateTime ofUtc(int y, int M, int d, int H, int m, int s, int ms) {
        return of(y, M, d, H, m, s, ms, UTC);
    }

    public static ZonedDateTime parse(String inputTimeString) {
        Objects.requireNonNull(inputTimeString);
        Matcher m = OEL_TIMESTAMP.matcher(inputTimeString);
        // The pattern allows at most three fraction digits. A fraction of .123456Z gives group 1
        // of 456; the cut drops 456Z and appends Z, leaving .123Z. The digits are truncated, not
        // rounded.
        if(m.find()) {
            String nanosStr = m.group(1);
            int indexToTrim = inputTimeString.length() - 1 - nanosStr.length();
            inputTimeString = inputTimeString.substring(0, indexToTrim) + "Z";
        }
        return ZonedDateTime.parse(inputTimeString, DATE_TIME_FORMATTER);
    }

    public static String format(Instant input) {
        Objects.requireNonNull(input);
        return INSTANT_FORMATTER.format(input);
    }

    public static String format(ZonedDateTime input) {
        Objects.requireNonNull(input);
        return DATE_TIME_FORMATTER.format(input);
    }

    public static String format(LocalDate input) {
        Objects.requireNonNull(input);
        return DateTimeFormatter.ISO_LOCAL_DATE.format(input);
    }

    public static ZonedDateTime fromEpochMilli(long epochMilli) {
        Instant instant = Instant.ofEpochMilli(epochMilli);
        // The result is always in UTC, whatever zone produced the epoch value.
        return ZonedDateTime.ofInstant(instant, DateTimeUtil.UTC);
    }

    public static long toEpochMilli(ZonedDateTime zonedDateTime) {
        Instant instant = zonedDateTime.toInstant();
        return instant.toEpochMilli();
    }

    public static boolean isValid(String inputTimeString) {
        // matches needs the whole string to match, which the trailing .* allows; a string passing
        // here can still fail parse.
        return DATE_TIME_REGEX_PATTERN.matcher(inputTimeString).matches();
    }

    /**
     * convert date to java.time.ZonedDateTime.
     *
     * @param  date java.util.Date
     * @param  zoneId time zone
     * @return java.time.ZonedDateTime
     */
    public static ZonedDateTime convertToZonedDateTime(Date date, ZoneId zoneId) {
        return date.toInstant().atZone(zoneId);
    }

    /**
     * convert java.time.ZonedDateTime to java.util.Date.
     *
     * @param  zonedDateTime java.time.ZonedDateTime
     * @return java.util.Date
     */
    public static Date convertToDate(ZonedDateTime zonedDateTime) {
        return Date.from(zonedDateTime.toInstant());
    }

    /**
     * convert java.time.LocalDate to java.util.Date at the start of the day in the given zone.
     *
     * @param  localDate java.time.LocalDate
     * @param  zoneId time zone
     * @return java.util.Date
     */
    public static Date convertToDate(LocalDate localDate, ZoneId zoneId) {
        // atStartOfDay gives the first valid time of the day in the zone, later than midnight when
        // a daylight-saving gap falls there.
        return Date.from(localDate.atStartOfDay(zoneId).toInstant());
    }
}
