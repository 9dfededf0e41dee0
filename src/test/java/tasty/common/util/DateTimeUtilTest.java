/*
 * Checks DateTimeUtil: building zoned date-times from fields with a millisecond argument, parsing
 * and formatting ISO-8601 style text with offsets, converting between epoch milliseconds,
 * java.util.Date and zoned values, and checking whether a string is a valid timestamp.
 */
package tasty.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DateTimeUtilTest {

    @Test
    void buildsZonedDateTimes() {
        // The last argument is milliseconds: 123 becomes 123,000,000 nanoseconds.
        ZonedDateTime newYork = DateTimeUtil.ofNewYork(2024, 1, 2, 9, 30, 5, 123);
        assertEquals(DateTimeUtil.NEW_YORK, newYork.getZone());
        assertEquals(123_000_000, newYork.getNano());
        assertEquals(ZonedDateTime.of(2024, 1, 2, 14, 30, 5, 123_000_000, ZoneOffset.UTC),
                DateTimeUtil.ofUtc(2024, 1, 2, 14, 30, 5, 123));
        // The generic builder with NEW_YORK passed in must equal the New York shortcut.
        assertEquals(newYork, DateTimeUtil.of(2024, 1, 2, 9, 30, 5, 123, DateTimeUtil.NEW_YORK));
    }

    @Test
    void parsesMilliAndMicrosecondTimestamps() {
        assertEquals(ZonedDateTime.of(2024, 3, 15, 9, 30, 0, 123_000_000, ZoneOffset.ofHours(-4)),
                DateTimeUtil.parse("2024-03-15T09:30:00.123-04:00"));
        // A six-digit fraction is cut to milliseconds: .123456 becomes 123,000,000 nanoseconds.
        assertEquals(ZonedDateTime.of(2024, 3, 15, 9, 30, 0, 123_000_000, ZoneOffset.UTC),
                DateTimeUtil.parse("2024-03-15T09:30:00.123456Z"));
        // Text without an offset or zone cannot be parsed into a zoned value, so parsing throws.
        assertThrows(DateTimeParseException.class, () -> DateTimeUtil.parse("2024-03-15T09:30:00.123"));
    }

    @Test
    void formatsInstantZonedDateTimeAndLocalDate() {
        ZonedDateTime dateTime = ZonedDateTime.of(2024, 3, 15, 9, 30, 0, 123_000_000, ZoneOffset.ofHours(-4));
        // A zoned value keeps its own offset when formatted.
        assertEquals("2024-03-15T09:30:00.123-04:00", DateTimeUtil.format(dateTime));
        // An Instant is formatted in UTC with a Z suffix: 09:30 at −04:00 becomes 13:30Z.
        assertEquals("2024-03-15T13:30:00.123Z", DateTimeUtil.format(dateTime.toInstant()));
        assertEquals("2024-03-15", DateTimeUtil.format(LocalDate.of(2024, 3, 15)));
    }

    @Test
    void convertsEpochMillisAndDates() {
        // A value built from epoch milliseconds is placed in the UTC zone, and the round trip
        // keeps all the milliseconds.
        ZonedDateTime utc = DateTimeUtil.fromEpochMilli(1_700_000_000_123L);
        assertEquals(DateTimeUtil.UTC, utc.getZone());
        assertEquals(Instant.ofEpochMilli(1_700_000_000_123L), utc.toInstant());
        assertEquals(1_700_000_000_123L, DateTimeUtil.toEpochMilli(utc));

        Date date = DateTimeUtil.convertToDate(utc);
        assertEquals(1_700_000_000_123L, date.getTime());
        // Converting a Date into a zone keeps the same instant and changes only the zone.
        assertEquals(utc.withZoneSameInstant(DateTimeUtil.NEW_YORK), DateTimeUtil.convertToZonedDateTime(date, DateTimeUtil.NEW_YORK));
        // A LocalDate converts to midnight at the start of that day in the given zone.
        assertEquals(DateTimeUtil.ofNewYork(2024, 3, 15, 0, 0, 0, 0).toInstant(),
                DateTimeUtil.convertToDate(LocalDate.of(2024, 3, 15), DateTimeUtil.NEW_YORK).toInstant());
    }

    @Test
    void isValidChecksTheTimestampPrefix() {
        assertTrue(DateTimeUtil.isValid("2024-03-15T09:30:00.123Z"));
        // A string with month 13 and no fraction is expected to be invalid.
        assertFalse(DateTimeUtil.isValid("2024-13-15T09:30:00Z"));
    }
}
