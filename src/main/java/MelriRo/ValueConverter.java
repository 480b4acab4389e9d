/*
 * Parses a value's text into the Java object for its java.sql.Types code, trimming the text first
 * except for binary and unlisted types, which keep the raw text. A parse failure becomes a
 * DriverException naming the text and the code. With reportsGmtTime set, a timestamp's fields are
 * read as UTC rather than local time.
 */
package MelriRo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Converts the text Hive sends for a value into the Java object of a java.sql.Types code.
 */
public class ValueConverter {

	private boolean reportsGmtTime;

	public static ValueConverter create(MetadataContext context) {
		return new ValueConverter();
	}

	/** Timestamps from the server are GMT times rather than local ones. */
	public void setReportsGmtTime(boolean reportsGmtTime) {
		this.reportsGmtTime = reportsGmtTime;
	}

	public Object convert(String text, int sqlType, int scale) throws DriverException {
		if (text == null)
			return null;
		try {
			switch (sqlType) {
			case Types.BOOLEAN:
			case Types.BIT:
				// Only "1" or "true" in any case gives true; any other text gives false rather
				// than an error.
				return Boolean.valueOf(text.trim().equals("1") || text.trim().equalsIgnoreCase("true"));
			case Types.TINYINT:
				return Byte.valueOf(text.trim());
			case Types.SMALLINT:
				return Short.valueOf(text.trim());
			case Types.INTEGER:
				return Integer.valueOf(text.trim());
			case Types.BIGINT:
				return Long.valueOf(text.trim());
			case Types.FLOAT:
			case Types.REAL:
				return Float.valueOf(text.trim());
			case Types.DOUBLE:
				return Double.valueOf(text.trim());
			case Types.DECIMAL:
			case Types.NUMERIC:
				BigDecimal number = new BigDecimal(text.trim());
				// A positive scale rounds half up, so "2.345" with scale 2 gives 2.35; a scale of
				// 0 or less keeps the scale that was parsed.
				return scale > 0 ? number.setScale(scale, RoundingMode.HALF_UP) : number;
			case Types.BINARY:
				return text.getBytes(StandardCharsets.UTF_8);
			case Types.DATE:
				// Uses only the first ten characters, the yyyy-mm-dd part, so a full timestamp
				// text also converts to its date.
				return Date.valueOf(text.trim().substring(0, 10));
			case Types.TIME:
				return Time.valueOf(text.trim());
			case Types.TIMESTAMP:
				Timestamp local = Timestamp.valueOf(text.trim());
				if (!reportsGmtTime)
					return local;
				LocalDateTime time = local.toLocalDateTime();
				Timestamp gmt = new Timestamp(time.toInstant(ZoneOffset.UTC).toEpochMilli());
				// Timestamp(long) keeps only millisecond precision, so the parsed nanoseconds are
				// copied back to restore any finer fraction.
				gmt.setNanos(local.getNanos());
				return gmt;
			default:
				return text;
			}
		} catch (IllegalArgumentException ex) {
			// NumberFormatException and the valueOf failures of Date, Time and Timestamp are all
			// IllegalArgumentExceptions, so one catch covers them.
			throw new DriverException("ValueConverter", "Cannot convert [" + text + "] to SQL type " + sqlType + ".");
		}
	}

	public String convertToString(Object value) {
		if (value instanceof byte[])
			return new String((byte[]) value, StandardCharsets.UTF_8);
		// Byte arrays are decoded as UTF-8, the reverse of the BINARY conversion; a null value
		// throws NullPointerException here.
		return value.toString();
	}
}
