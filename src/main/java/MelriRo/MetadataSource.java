package MelriRo;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata the SQL engine reads: columns and functions, from the provider of its settings.
 */
class MetadataSource {

	protected final ConnectionSettings settings;

	public MetadataSource(ConnectionSettings settings) {
		this.settings = settings;
	}

	public ColumnInfo[] getColumns(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
		return settings.provider.getColumns(catalog, schemaPattern, tableNamePattern, null);
	}

	/** Gets the functions: the provider's procedures that are functions. */
	public FunctionInfo[] getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws Exception {
		final List<FunctionInfo> functions = new ArrayList<FunctionInfo>();
		ProcedureInfo[] procedures = settings.provider.getProcedures(catalog, schemaPattern, functionNamePattern);
		for (ProcedureInfo procedure : procedures == null ? new ProcedureInfo[0] : procedures) {
			if (procedure instanceof FunctionInfo) functions.add((FunctionInfo) procedure);
		}
		return functions.toArray(new FunctionInfo[functions.size()]);
	}
}
