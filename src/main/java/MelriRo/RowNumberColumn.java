/*
 * Virtual column named _ROW_NUMBER_ whose value is the evaluation context's current row number as
 * an INTEGER, produced by the nested RowNumberFetcher set as its source.
 */
package MelriRo;

import java.sql.Types;
import java.util.List;

class RowNumberColumn extends VirtualColumn
{
	/**
	 * Defaults to Integer.MAX_VALUE; setPosition changes it only while the column has no parent.
	 */
	private int position= Integer.MAX_VALUE;
	
	public static class RowNumberFetcher extends ValueExpression
	{
		/**
		 * Set by setColumn; evaluate reads its type context, so binding must happen before
		 * evaluation.
		 */
		private ColumnBinding column;
		public RowNumberFetcher(ExpressionContext metadata)
		{
			super(new Literal(LiteralKind.NULL, null), metadata, null);
		}
		private RowNumberFetcher(RowNumberFetcher s)throws Exception
		{
			super(s);
		}

		@Override
		public void setColumn(ColumnBinding column)throws Exception
		{
			super.setColumn(column);

			this.column= column;
		}
		
		@Override
		public Value evaluate(EvalContext context)throws Exception
		{
			return new TypedValue(Integer.valueOf(context.getRowNumber()), Types.INTEGER, column.getTypeContext());
		}

		@Override
		protected CopyableNode createCopy()throws Exception
		{
			return new RowNumberFetcher(this);
		}
	}
	
	public RowNumberColumn(ColumnOwner owner, ExpressionContext types)
	{
		super(owner, "_ROW_NUMBER_", types);
		
		setSources(null, new RowNumberFetcher(this));
	}

	@Override
	protected ColumnInfo createColumnDesc(
		ColumnBinding column
	)throws Exception { 
		// Builds a descriptor with index -1, empty catalog, schema, table and alias, INTEGER type
		// and column size 11.
		return new ColumnDescriptor(-1,
		"",
		"",
		"",
		"",
		getName(),
		getLabel(),
		Types.INTEGER,
		0,
		11,
		0,
		0,
		false,
		false,
		false,
		true,
		true,
		false,
		false,
		null,
		null,
		null); 
	}

	@Override
	protected Value selectValue(List<Value> columns, Object scope)throws Exception
	{
		// Only one source exists, so both selectors return the first value.
		return columns.get(0);
	}

	@Override
	protected Value selectFirst(List<Value> columns)throws Exception
	{
		return columns.get(0);
	}

	@Override
	public void setPosition(int position)
	{
		if (getParent()== null)
			this.position= position;
	}

	@Override
	public int getPosition()
	{
		return position;
	}

}
