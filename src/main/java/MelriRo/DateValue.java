/*
 * Parses a date or date-time text into a LocalDateTime, which is then converted to a Timestamp for
 * output.
 */
package MelriRo;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * A date or date-time literal, such as '2024-05-01' or '2024-05-01 10:30:00'.
 */
public class DateValue {
    private LocalDateTime dateTime;

    public DateValue(LocalDateTime dateTime) {
        this.dateTime = dateTime;
    }

    public static DateValue parse(String text) {
        String value = text.trim().replace('T', ' ');
        // Text of 10 characters or fewer is read as a date at midnight, and longer text as a
        // timestamp. Every 'T' becomes a space, so "2024-05-01T10:30:00" parses too.
        return new DateValue(value.length() <= 10 ? LocalDate.parse(value).atStartOfDay() : Timestamp.valueOf(value).toLocalDateTime());
    }

    public Timestamp toTimestamp() {
        return Timestamp.valueOf(this.dateTime);
    }

    @Override
    public String toString() {
        // Uses Timestamp's form, so '2024-05-01' prints as "2024-05-01 00:00:00.0".
        return this.toTimestamp().toString();
    }
}
