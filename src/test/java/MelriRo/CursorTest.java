/*
 * Tests two cursors. RowCursor walks a list of named rows, giving the row object as field 0 and
 * its name as field 1. FixedWidthRowCursor cuts each array from its supplier into rows of 19
 * fields.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class CursorTest {

	@Test
	public void rowCursorWalksNamedRows() throws Exception {
		RowData first = new RowData(), second = new RowData();
		RowCursor c = new RowCursor(Arrays.asList("first", "second"), Arrays.asList(first, second), new ColumnInfo[2]);
		// Before the first next there is no current row, so field 0 is null.
		assertNull(c.getValue(0));
		assertTrue(c.next());
		assertSame(first, c.getValue(0));
		assertEquals("first", ((TypedValue) c.readValue(1, 10)).getValue());
		assertTrue(c.next());
		assertFalse(c.next());
		assertEquals("second", ((TypedValue) c.getValue(1)).getValue());
		// Past the end, moveTo(0) fails but moveTo(-1) succeeds and puts the cursor before the
		// first row, so next returns the first row again.
		assertFalse(c.moveTo(0));
		assertTrue(c.moveTo(-1));
		assertTrue(c.next());
		assertSame(first, c.getValue(0));
	}

	@Test
	public void rowCursor2ReadsRowsOf19Fields() {
		final String[] values = new String[38];
		values[0] = "a";
		values[8] = "false";
		values[19] = "b";
		values[27] = "unsure";
		// The 38 values make two rows of 19, the first starting at index 0 with its flag at 8 and
		// the second at 19 with its flag at 27. Index 19 and -1 lie outside a row and give null,
		// "false" reads as false and "unsure" as true, and a supplier that returns null yields no
		// rows.
		FixedWidthRowCursor c = new FixedWidthRowCursor(() -> values);
		assertTrue(c.next());
		assertEquals("a", c.getValue(0));
		assertFalse(c.readFlag());
		assertNull(c.getValue(19));
		assertNull(c.getValue(-1));
		assertTrue(c.next());
		assertEquals("b", c.getValue(0));
		assertTrue(c.readFlag());
		assertFalse(c.next());
		assertFalse(new FixedWidthRowCursor(() -> null).next());
	}
}
