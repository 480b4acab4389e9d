package MelriRo;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Context of cell conversions: the time zone in which date/time values are written as text.
 */
public class CellContext {

	private final TimeZone zone;

	public CellContext(TimeZone zone) {
		this.zone = zone;
	}

	/**
	 * Gets the formatter for cell values (local false: date/time values in the context's time zone,
	 * the only kind the key filter asks for).
	 */
	public CellContext getFormatter(boolean local) {
		return this;
	}

	/**
	 * Writes a value as text: date/time values as yyyy-MM-dd HH:mm:ss, decimals without exponent, null as null.
	 */
	public String format(Object value) {
		if (value instanceof java.util.Date) {
			final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(zone);
			return f.format((java.util.Date) value);
		}
		if (value instanceof java.math.BigDecimal) return ((java.math.BigDecimal) value).toPlainString();
		return (value == null) ? null : value.toString();
	}
}
