/*
 * Tests two parts of join handling. The first is grouping the columns that joins equate into sets
 * for criteria propagation. The second is RangeKeyRowList, which buffers right-side rows by
 * join-key value, builds a SQL filter over the buffered keys, and returns the buffered rows that
 * match each probing left row. The helpers column, on, row and bounds build the minimal
 * ColumnInfo, single-condition ON lists, cell rows and one-entry bound maps these classes take.
 * rowsIndexedByJoinKey also covers batch limits, NULL keys, a key function set through
 * ConnectionConfig, and a list built without bounds.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TimeZone;
import org.junit.Test;

public class JoinTest {

	/**
	 * Only the column name and its java.sql.Types code vary; every other argument is fixed.
	 */
	private static ColumnInfo column(String name, int type) {
		return new ColumnInfo(0, null, null, null, name, type, 0, 0, 0, false, true, false, true, false, false, false, null, null, null);
	}

	/**
	 * Wraps one source-operator-target condition in its own list, the shape a JoinNode takes for
	 * an ON clause.
	 */
	private static JoinExpressionList on(ColumnRef source, Operator op, ColumnRef target) {
		JoinExpressionList list = new JoinExpressionList();
		list.add(new JoinExpression(source, op, target));
		return list;
	}

	@Test
	public void equalColumnsPropagatedAcrossNestedJoins() throws Exception {
		ColumnRef ax = new ColumnRef("a", column("x", Types.INTEGER));
		ColumnRef bx = new ColumnRef("b", column("x", Types.INTEGER));
		ColumnRef cx = new ColumnRef("c", column("X", Types.INTEGER));
		ColumnRef dy = new ColumnRef("d", column("y", Types.INTEGER));
		// a JOIN (b JOIN c ON b.x = c.x) ON a.x = b.x, then JOIN d ON d.y < a.x AND a.x = 5
		JoinNode nested = new JoinNode(on(bx, Operator.EQUAL, cx), null);
		JoinNode outer = new JoinNode(on(ax, Operator.EQUAL, bx), nested);
		JoinExpressionList dOn = on(dy, Operator.LESS, ax);
		// a.x = 5 is modelled with a target ColumnRef whose table and column are both null.
		dOn.add(new JoinExpression(ax, Operator.EQUAL, new ColumnRef(null, null)));
		// The nested b.x = c.x chains with a.x = b.x into one set, {a.x, b.x, c.x}, while d's ON
		// adds no second set, as the size of 1 shows.
		PropagationList list = new PropagationList(Arrays.asList(outer, new JoinNode(dOn, null)), new PropagationBuilder(), null);
		assertEquals(1, list.getPropagation().size());
		assertEquals(new HashSet<ColumnRef>(Arrays.asList(ax, bx, cx)), list.getPropagation().get(0));

		// With this static switch on, no propagation is computed and getPropagation returns null;
		// it is switched off again so later tests see the default.
		OptimizerOptions.disableCriteriaPropagation = true;
		assertNull(new PropagationList(Arrays.asList(outer), new PropagationBuilder(), null).getPropagation());
		OptimizerOptions.disableCriteriaPropagation = false;
	}

	private static Row row(Object... values) {
		CellRow row = new CellRow(values.length);
		// Values are appended in order, so cell i of the row holds values[i].
		for (Object v : values) row.append(new Cell(v, 0, -1));
		return row;
	}

	/** Bounds with one group of one entry for each key. */
	private static BoundsMap bounds(JoinKey... keys) {
		BoundsMap bounds = new BoundsMap(new CellContext(TimeZone.getTimeZone("UTC")));
		for (JoinKey key : keys) {
			BoundGroup group = new BoundGroup();
			group.add(new BoundEntry(key));
			BoundGroupList groups = new BoundGroupList();
			groups.add(group);
			bounds.put(key, groups);
		}
		return bounds;
	}

	@Test
	public void rowsIndexedByJoinKey() throws Exception {
		// right rows (id INTEGER, name VARCHAR) indexed by id; left rows (k VARCHAR) probe them
		JoinKey key = new JoinKey(new BoundExpression(0, null, null), new BoundExpression(0, null, new SqlLiteral(new SqlValue(SqlValueType.NAME, "k"))));
		RangeKeyRowList list = new RangeKeyRowList(bounds(key), new ColumnInfo[]{column("id", Types.INTEGER), column("name", Types.VARCHAR)}, new ColumnInfo[]{column("k", Types.VARCHAR)});
		// With a batch size of 3, addRowCheckingBatch returns true while there is room and false
		// on the row that fills the batch; r3 is still added, as the count of 3 shows.
		list.setBatchSize(3);
		// r1 and r3 share key 1, while r2's key is the double 2.0, which the text "2" still finds
		// and the IN list prints as '2'.
		Row r1 = row(1, "one"), r2 = row(2.0, "two"), r3 = row(1, "uno");
		assertTrue(list.addRowCheckingBatch(r1));
		// One distinct key gives an equality filter with the value written as the quoted text '1'.
		assertEquals("(k = '1')", list.buildFilter(-1, null, null));
		assertTrue(list.addRowCheckingBatch(r2));
		assertFalse(list.addRowCheckingBatch(r3));
		assertEquals(3, list.count());

		// flushRow sets the probing left row; nextRow then returns each buffered row with the same
		// key in insertion order, and null once they run out.
		list.flushRow(row("1"));
		assertSame(r1, list.nextRow());
		assertSame(r3, list.nextRow());
		assertNull(list.nextRow());
		list.flushRow(row("2"));
		assertSame(r2, list.nextRow());
		// A key with no buffered rows gives null at once.
		list.flushRow(row("3"));
		assertNull(list.nextRow());

		// Two distinct keys give an IN list whose order is not fixed, so both orders are accepted.
		String in = list.buildFilter(-1, null, null);
		assertTrue(in, in.equals("(k IN ('1', '2'))") || in.equals("(k IN ('2', '1'))"));
		// The first argument caps the number of keys: 1 is below the two distinct keys, so no
		// filter is built, while 5 and -1 both allow them.
		assertNull(list.buildFilter(1, null, null));
		// JoinKeyFunction=UPPER wraps both the column and each value in UPPER(...).
		String upper = list.buildFilter(5, null, new ConnectionConfig("JoinKeyFunction=UPPER"));
		assertTrue(upper, upper.startsWith("(UPPER(k) IN (UPPER('"));
		// A null key must be written as SQL NULL, not as the quoted text 'null'.
		list.addRowCheckingBatch(row(null, "none"));
		String withNull = list.buildFilter(-1, null, null);
		assertTrue(withNull, withNull.contains("NULL") && !withNull.contains("'null"));

		list.clear();
		assertEquals(0, list.count());

		// Without bounds or columns there is no key. Rows are buffered unkeyed, no filter can be
		// built, and flushRow(null) returns each buffered row once.
		RangeKeyRowList plain = new RangeKeyRowList(null, null, null);
		assertFalse(plain.addRowCheckingBatch(r1));
		assertNull(plain.buildFilter(-1, null, null));
		plain.flushRow(null);
		assertSame(r1, plain.nextRow());
		assertNull(plain.nextRow());
	}

	@Test
	public void constantKeyBeforeColumnKey() throws Exception {
		// right rows (kind, name) joined ON kind = 'x' AND name = k
		JoinKey kind = new JoinKey(new BoundExpression(0, null, null), new BoundExpression(-1, new Cell("x", Cells.KeyType.TEXT.code(), 0), null));
		JoinKey name = new JoinKey(new BoundExpression(1, null, null), new BoundExpression(0, null, new SqlLiteral(new SqlValue(SqlValueType.NAME, "k"))));
		RangeKeyRowList list = new RangeKeyRowList(bounds(kind, name), new ColumnInfo[]{column("kind", Types.VARCHAR), column("name", Types.VARCHAR)}, new ColumnInfo[]{column("k", Types.VARCHAR)});
		list.setBatchSize(5);
		Row r = row("x", "Aa");
		list.addRowCheckingBatch(r);
		assertEquals("(UPPER(k) = UPPER('Aa'))", list.buildFilter(-1, null, new ConnectionConfig("JoinKeyFunction=UPPER")));
		list.flushRow(row("Aa"));
		assertSame(r, list.nextRow());
		// "BB" has the hash code of "Aa"
		list.flushRow(row("BB"));
		assertNull(list.nextRow());
	}
}
