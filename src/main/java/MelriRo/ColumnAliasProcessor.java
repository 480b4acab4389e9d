package MelriRo;

import java.util.Hashtable;

/**
 * Column alias processor renames all columns according to the specified parameters.
 * 
 * Following parameters may be specified:
 * 
 * limit       If specified (or if truncate is set), column aliases are shortened.
 * truncate    A boolean flag passed to the alias generator together with the limit.
 * prefix      Prefix applied to every column name.
 */
class ColumnAliasProcessor implements ColumnFilter {

	private int limit = 0;
	private boolean truncate = false;
	private String prefix = null;
	
	/**
	 * Constructor
	 */
	public ColumnAliasProcessor() {
	}
	
	/**
	 * Sets limit for length of an alias.
	 * @param limit New limit value
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	/**
	 * Sets the truncate flag.
	 * @param truncate New truncate value
	 */
	public void setTruncate(boolean truncate) {
		this.truncate = truncate;
	}
	
	/**
	 * Sets a prefix added to the column name. 
	 * @param prefix New prefix value
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	/**
	 * Applies the filter.
	 * @param eventParams Event parameters. The filter is applied to the source columns and the result is placed in the target columns.
	 */
	@Override
	public void apply(final ColumnFilterEvent eventParams) throws Exception {
		// The truncate flag alone turns aliasing on, even when limit is zero or negative.
		final boolean limitSet = (limit > 0) || (truncate);
		final boolean prefixSet = !DriverUtil.isEmpty(prefix);
		if (limitSet || prefixSet) {
			final int n = eventParams.sourceColumns.length;
			eventParams.targetColumns = new ColumnInfo[n];
			NamePrefixer prefixFunc = null;
			Hashtable index = null;
			NameBuffer scope = null;
			for (int i = 0; i < n; i++) {
				ColumnInfo col = eventParams.sourceColumns[i];
				String name = col.getColumnLabel();
				// The label is preferred; the plain name is used only when the label is null.
				if (name == null) name = col.getName();
				if (limitSet) {
					// The index and scope are created on first use and shared by every column of
					// this call.
					if (index == null) index = new Hashtable();
					if (scope == null) scope = new NameBuffer("");
					name = AliasGenerator.generate(index, scope, name, limit, truncate);
					// Each alias is registered after it is generated, so it is in the index passed
					// to the generator for every later column.
					index.put(scope.toText() + "[" + DriverUtil.normalize(name) + "]", name);
				}
				if (prefixSet) {
					// The prefix is added after shortening, so the limit applies to the name
					// without the prefix.
					if (prefixFunc == null) prefixFunc = new NamePrefixer(prefix);
					name = prefixFunc.apply(name);
				}
				// The original column name is kept alongside the new alias.
				eventParams.targetColumns[i] = ColumnFactory.create(col.getCatalog(), col.getSchema(), col.getTableName(), col.getName(), name, col);
			}
		} else {
			// With no limit, no truncate and no prefix, the source array itself becomes the
			// target.
			eventParams.targetColumns = eventParams.sourceColumns;
		}
	}	
}
