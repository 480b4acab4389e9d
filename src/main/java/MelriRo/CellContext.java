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
	 * Gets the formatter for cell values.
	 * @param local Set to write date/time values in the local time zone instead of the context's one.
	 */
	public CellContext getFormatter(boolean local) {
		return local ? new CellContext(TimeZone.getDefault()) : this;
	}

	/**
	 * Writes a value as text: date/time values as yyyy-MM-dd HH:mm:ss, decimals without exponent.
	 */
	public String format(Object value) {
		if (value instanceof java.util.Date) {
			final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(zone);
			return f.format((java.util.Date) value);
		}
		if (value instanceof java.math.BigDecimal) return ((java.math.BigDecimal) value).toPlainString();
		return String.valueOf(value);
	}
}
