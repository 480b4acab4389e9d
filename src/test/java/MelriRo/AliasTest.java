/*
 * Tests how ColumnAliasProcessor rewrites column labels in a ColumnFilterEvent, how
 * NameAliasRegistry finds an entry by any of its names, and how NamePair orders and clones. The
 * helpers build VARCHAR columns of one table and read back the labels the processor leaves in
 * targetColumns.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.sql.Types;
import org.junit.Test;

public class AliasTest {

	/**
	 * Builds one VARCHAR column per name, indexed from 0, all in the same catalog, schema and
	 * table, so only the name differs.
	 */
	private static ColumnInfo[] columns(String... names) {
		ColumnInfo[] cols = new ColumnInfo[names.length];
		for (int i = 0; i < names.length; i++)
			cols[i] = new ColumnInfo(i, "cat", "sch", "Customers", names[i], Types.VARCHAR, 50, 0, 0, false, true, false, true, false, false, false, null, null, null);
		return cols;
	}

	/**
	 * Runs the processor on a fresh event and returns each target column's label in input order;
	 * it also asserts that aliasing changes only the label, never the column name.
	 */
	private static String[] aliases(ColumnAliasProcessor p, ColumnInfo[] cols) throws Exception {
		ColumnFilterEvent e = new ColumnFilterEvent(cols);
		p.apply(e);
		String[] result = new String[cols.length];
		for (int i = 0; i < cols.length; i++) {
			result[i] = e.targetColumns[i].getColumnLabel();
			assertEquals(cols[i].getName(), e.targetColumns[i].getName());
		}
		return result;
	}

	@Test
	public void aliasesShortenedUniqueAndPrefixed() throws Exception {
		ColumnAliasProcessor p = new ColumnAliasProcessor();
		p.setLimit(5);
		p.setPrefix("t_");
		// With a limit of 5, CustomerName is shortened to Cstmr, and the clashing CustomerId
		// becomes Cstm1 with the digit replacing the last character to stay within 5. Id and ID
		// differ only by case, yet count as a clash, and ID, already short, gets the digit
		// appended. The prefix is added after the limit, so t_Cstmr has 7 characters.
		assertArrayEquals(new String[]{"t_Cstmr", "t_Cstm1", "t_Id", "t_ID1"}, aliases(p, columns("CustomerName", "CustomerId", "Id", "ID")));

		ColumnAliasProcessor cut = new ColumnAliasProcessor();
		cut.setLimit(5);
		cut.setTruncate(true);
		// With truncation the first 5 characters are kept as they stand, so the second name
		// starting Custo clashes and becomes Cust1.
		assertArrayEquals(new String[]{"Custo", "Cust1", "Id"}, aliases(cut, columns("CustomerName", "CustomerId", "Id")));

		ColumnInfo[] cols = columns("CustomerName");
		ColumnFilterEvent none = new ColumnFilterEvent(cols);
		new ColumnAliasProcessor().apply(none);
		// A processor with no limit or prefix set leaves the event's target array as the very
		// object it was given.
		assertSame(cols, none.targetColumns);
	}

	@Test
	public void aliasRegistryFindsByNameAndAlias() {
		NameAliasRegistry reg = new NameAliasRegistry();
		// The lookups below show that brackets and backticks around a name are ignored and case
		// does not matter. Both the entry's name and its alias O find it, each giving dbo.Orders,
		// and a null name gives false or null instead of an exception.
		reg.addEntry(new AliasEntry("[Orders]", "O", "dbo.Orders", "Orders_2"));
		assertTrue(reg.containsName("orders"));
		assertTrue(reg.containsName("`o`"));
		assertFalse(reg.containsName("Customers"));
		assertFalse(reg.containsName(null));
		assertEquals("dbo.Orders", reg.firstValue("orders"));
		assertEquals("dbo.Orders", reg.firstValue("o"));
		assertEquals("dbo.Orders", reg.firstValue("[Orders]"));
		assertNull(reg.firstValue(null));
		assertNull(reg.firstValue("Customers"));
	}

	@Test
	public void namePairsOrdered() throws Exception {
		NamePair a = new NamePair();
		a.setLeft("abc");
		a.setRight("x");
		NamePair b = new NamePair();
		b.setLeft("ABC");
		b.setRight("y");
		// abc sorts before ABC with the flag false and after it with the flag true, so the flag
		// switches between two orderings that differ on case.
		assertTrue(a.compareWith(b, false) < 0);
		assertTrue(a.compareWith(b, true) > 0);
		// Two null left names compare as equal, and with the flag false the right names r and R
		// also compare as equal, so the result is 0.
		assertEquals(0, NamePair.compareNames(null, "r", null, "R", false));

		// Changing the clone's fields must leave the original's left and right values untouched.
		NamePair copy = (NamePair) a.clone();
		copy.setLeft("z");
		copy.setRight("w");
		assertEquals("abc", a.getLeft());
		assertEquals("x", a.getRight());
	}
}
