package MelriRo;

/**
 * Filter turning the source columns of an event into its target columns.
 */
interface ColumnFilter {

	void apply(ColumnFilterEvent eventParams) throws Exception;
}
