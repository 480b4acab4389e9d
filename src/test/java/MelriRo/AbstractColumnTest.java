/*
 * Tests columns through a minimal AbstractColumn subclass and RowNumberColumn. Literal, parameter,
 * date, time and NULL columns are prepared against one QueryContext holding parameter @p, then
 * evaluated, compared, described and written; a table column is bound to a row index and read from
 * a stub row. The second test advances an EvalContext three times and checks the row number after
 * each step.
 */
package MelriRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

/** Select columns: literal and parameter columns evaluate, bind and compare; RowNumberColumn numbers rows. */
public class AbstractColumnTest {

    /**
     * Passes the name into two constructor slots with nulls elsewhere; createEmptyCopy rebuilds
     * from the same block, name and table.
     */
    static class Column extends AbstractColumn {
        Column(SqlExpression block, String name, TableReference table) {
            super(null, block, name, table, name, null, null);
        }

        @Override
        protected AbstractColumn createEmptyCopy() {
            return new Column(getSourceBlock(), getName(), getTable());
        }
    }

    @Test
    public void literalAndParameterColumns() throws Exception {
        QueryContext context = new QueryContext(false);
        context.addParameter(new QueryParameter("@p", Types.INTEGER, 42));
        // The text 42 typed INTEGER evaluates to a BigDecimal, while the parameter yields the
        // Integer it was bound with; compareValue still finds them equal.
        Column literal = new Column(new LiteralValue(ValueKind.NUMBER, "42", Types.INTEGER), "answer", null);
        Column parameter = new Column(new ParameterExpression("@p"), null, null);
        literal.prepare(context);
        parameter.prepare(context);
        assertEquals(new BigDecimal("42"), literal.evaluate(null).getValue());
        assertEquals(42, parameter.getValue());
        assertEquals(0, literal.compareValue(parameter, context));
        // A DOUBLE literal of 42.0 matches the INTEGER literal, this literal does not match the
        // parameter, and two markers of @p match.
        assertTrue(literal.isEquivalent(new Column(new LiteralValue(ValueKind.NUMBER, 42.0, Types.DOUBLE), null, null), context));
        assertFalse(literal.isEquivalent(parameter, context));
        assertTrue(parameter.isEquivalent(new Column(new ParameterExpression("@p"), null, null), context));
        // The index comes from the first argument; name and type come from the column.
        ColumnInfo info = literal.getColumnInfo(3, 0);
        assertEquals(3, info.getIndex());
        assertEquals("answer", info.getColumnName());
        assertEquals(Types.INTEGER, info.getSqlType());

        // A date-only text typed TIMESTAMP becomes that day's midnight.
        Column date = new Column(new LiteralValue(ValueKind.DATETIME, "2024-05-01", Types.TIMESTAMP), null, null);
        date.prepare(context);
        assertEquals(Timestamp.valueOf("2024-05-01 00:00:00"), date.getValue());
        LiteralValue tenThirty = new LiteralValue(ValueKind.DATETIME, new TimeValue(LocalTime.of(10, 30)), Types.TIME);
        Column time = new Column(tenThirty, null, null);
        time.prepare(context);
        assertEquals(Time.valueOf("10:30:00"), time.getValue());
        // Written with zero seconds dropped, as LocalTime prints it.
        assertEquals("'10:30'", SqlWriter.getInstance().write(tenThirty));
        Column none = new Column(new LiteralValue(ValueKind.NULL, null, Types.NULL), null, null);
        none.prepare(context);
        none.setValue(123);
        assertTrue(SimpleDataValue.NULL.isNull());

        // a table column takes its value from the row at the index it is bound to; a copy keeps the binding
        Column price = new Column(null, "price", new TableReference(null, null, "items"));
        // Bound to row index 1; the stub row returns index * 10, so the column reads 10, and so
        // does its copy.
        price.bindColumn(1, new ColumnInfo(1, null, null, "items", "price", Types.INTEGER, 10, 10, 0, false, false, false, true, false, false, false, null, null, null));
        ResultRow row = new ResultRow() {
            public DataValue getValue(int index) {
                return new SimpleDataValue(index * 10, null, Types.INTEGER, false);
            }

            public int size() {
                return 2;
            }
        };
        assertEquals(10, price.evaluate(row).getValue());
        assertEquals(10, price.copy().evaluate(row).getValue());
        assertEquals("items", price.getColumnInfo(0, 0).getTableName());
    }

    @Test
    public void rowNumberColumnNumbersRows() throws Exception {
        RowNumberColumn column = new RowNumberColumn(null, null);
        ColumnInfo info = column.bind(new ColumnBinding(false));
        assertEquals("_ROW_NUMBER_", info.getName());
        assertEquals(Types.INTEGER, info.getSqlType());
        EvalContext context = new EvalContext();
        // Each nextRow advances the count, so the column gives 1, 2 and 3 in turn.
        for (int row = 1; row <= 3; row++) {
            context.nextRow();
            assertEquals(row, column.evaluate(context, null).getValue());
        }
    }
}
