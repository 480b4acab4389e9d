package MelriRo;

import java.sql.Time;
import java.time.LocalTime;

/**
 * A time literal, such as '10:30:00'.
 */
public class TimeValue {
    private LocalTime time;

    public Time toTime() {
        return Time.valueOf(this.time);
    }
}
