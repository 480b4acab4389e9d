/*
 * Wraps a LocalTime, giving it as java.sql.Time or as text.
 */
package MelriRo;

import java.sql.Time;
import java.time.LocalTime;

/**
 * A time literal, such as '10:30:00'.
 */
public class TimeValue {
    private LocalTime time;

    public TimeValue(LocalTime time) {
        this.time = time;
    }

    public Time toTime() {
        return Time.valueOf(this.time);
    }

    @Override
    public String toString() {
        // LocalTime drops zero seconds, so ten thirty prints as 10:30.
        return this.time.toString();
    }
}
