/*
 * Connects a HiveDataSource built from the first argument, prints each schema with its tables and
 * their columns, then, only if a second argument is given, runs it as SQL and prints the rows
 * tab-separated with a count. Nested finally blocks close the rows before the provider
 * disconnects.
 */
import MelriRo.ColumnInfo;
import MelriRo.Command;
import MelriRo.CommandRequest;
import MelriRo.ConnectionConfig;
import MelriRo.HiveDataSource;
import MelriRo.SchemaInfo;
import MelriRo.SqlQuery;
import MelriRo.StatementOperation;
import MelriRo.TableInfo;

/**
 * The Hive provider in short: connect, list schemas and tables with their columns, run a query, print
 * its rows, disconnect.
 *
 * Usage: java -cp "target/classes:<dependencies>" examples/ProviderExample.java "<connection string>" "<sql>"
 * for example "Server=localhost;Port=10000;AuthScheme=NOSASL;QueryPassthrough=true" "SELECT * FROM t".
 */
public class ProviderExample {

	public static void main(String[] args) throws Exception {
		// A missing first argument fails here with ArrayIndexOutOfBoundsException, before anything
		// connects.
		HiveDataSource provider = new HiveDataSource(new ConnectionConfig(args[0]));
		// connect sits outside the try, so disconnect runs only once connect has returned.
		provider.connect();
		try {
			for (SchemaInfo schema : provider.getSchemas(null)) {
				System.out.println("Schema " + schema.getSchemaName());
				// The schema name from the outer loop is passed on, so tables are listed schema by
				// schema.
				for (TableInfo table : provider.getTables(null, schema.getSchemaName(), null, null)) {
					System.out.println("  " + table.getType() + " " + table.getName());
					for (ColumnInfo column : provider.getColumns(null, schema.getSchemaName(), table.getName(), null)) {
						System.out.println("    " + column.getName() + " (SQL type " + column.getSqlType() + ")"
								+ (column.isPrimaryKey() ? " PRIMARY KEY" : ""));
					}
				}
			}
			if (args.length > 1) {
				Command command = provider.createCommand(new CommandRequest(new SqlQuery(args[1]), null, 0, 0));
				StatementOperation rows = provider.execute(command, null, 0);
				try {
					// Read once: it gives the header line and bounds the value loop of every row.
					ColumnInfo[] columns = rows.getColumns();
					StringBuilder line = new StringBuilder();
					for (ColumnInfo column : columns)
						line.append(column.getName()).append('\t');
					System.out.println(line);
					int count = 0;
					while (rows.next()) {
						// The builder is reused, so the previous line is cleared first.
						line.setLength(0);
						for (int i = 0; i < columns.length; i++) {
							Object value = rows.getValue(i, -99);
							// Null values print as NULL so they stand apart from empty text.
							line.append(value == null ? "NULL" : value).append('\t');
						}
						System.out.println(line);
						count++;
					}
					System.out.println(count + " row(s)");
				} finally {
					rows.close();
				}
			}
		} finally {
			provider.disconnect();
		}
	}
}
