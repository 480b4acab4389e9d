package MelriRo;

import java.sql.Types;
import java.util.List;

/**
 * Forward-only cursor over an in-memory list of rows, matched by index to a list of names, served
 * through the StatementOperation interface as one result set with no update count. next moves a
 * position that starts before the first row, and getValue and readValue read from the current row.
 * The only supported jump is back to before the first row, and close drops both lists.
 */
class RowCursor implements StatementOperation
{
    /**
     * -1 means before the first row; valid positions run from 0 to rows.size() - 1.
     */
    private int index = -1;
    private List<String> names;
    private List<RowData> rows;
    private ColumnInfo[] columns;
	
	public RowCursor( List<String> names, List<RowData> rows, ColumnInfo[] columns )
    {
        this.names = names;
        this.rows = rows;
        this.columns = columns;
    }
	
	@Override
	public boolean hasMoreResults() throws Exception
	{
		return false;
	}

	@Override
	public boolean next() throws Exception
	{
		// Stops at the last row without moving: with 3 rows the index stops at 2, and the fourth
		// call returns false.
		if (index + 1 >= rows.size())
			return false;
		
		index++;
		return true;
	}

	@Override
	public boolean moveTo(int nRow) throws Exception
	{
		// Every target other than -1 returns false and leaves the position unchanged.
		if (nRow == -1)
		{
			this.index = -1;
			return true;
		}
		
		return false;
	}

	@Override
	public void close() throws Exception
	{
		this.names = null;
		this.rows = null;		
	}

	@Override
	public ColumnInfo[] getColumns() throws Exception
	{
		return this.columns;
	}

	@Override
	public Object getValue(int column) throws Exception
	{
		// Before the first next call or past the end, every column reads as null.
		if (this.index < 0 || this.index >= this.rows.size())
			return null;
		
		// Column 0 holds the row itself, any other column its name as a VARCHAR value
		return (column == 0) ? this.rows.get(this.index) : new TypedValue(this.names.get(this.index), Types.VARCHAR, false);
	}

	@Override
	public void setBlobReader(BlobReader blob)
	{
	}

	@Override
	public Object readValue(int iColumn, int length) throws Exception
	{
		// length is ignored; the whole value comes from getValue.
		return getValue(iColumn);
	}

	@Override
	public int getColumnCount()
	{
		return this.columns.length;
	}

	@Override
	public int getUpdateCount() throws Exception
	{
		return 0;
	}
}
