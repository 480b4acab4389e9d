/*
 * Puts query parameter values in place and reads table metadata. bindParameters writes each
 * marker's value into the SQL text as a literal, while applyParameters binds values to the markers
 * of a query already parsed. Both look a value up by marker text and position, and both fail when
 * it is missing. getIndexes builds on getColumns, which opens a data source for that one call.
 */
package MelriRo;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the provider: parameter values put into SQL, table columns and indexes read through a
 * connection of their own, and transport settings taken from the connection settings.
 */
public class ProviderHelper {
    /**
     * These names are copied as they stand from the connection settings to the transport
     * properties by configureProperties.
     */
    private static final String[] TRANSPORT_SETTINGS = {"FirewallType", "FirewallServer", "FirewallPort",
            "FirewallUser", "FirewallPassword", "Logfile", "Timeout"};

    /** The SQL with each ? and @name outside quotes replaced by its value as a literal. */
    public static String bindParameters(String sql, ParameterList parameters) throws Exception {
        // With nothing to bind, the SQL comes back unchanged, even if it holds markers.
        if (parameters == null || parameters.isEmpty()) {
            return sql;
        }

        ValueFormatter formatter = new ValueFormatter();
        StringBuilder result = new StringBuilder();
        // count is the marker's position among all markers found so far, with ? and @name counted
        // alike.
        int count = 0;
        for (int index = 0; index < sql.length(); ++index) {
            char c = sql.charAt(index);
            // A quoted run is copied as it stands, so a ? or @name inside it is never a marker;
            // only inside single quotes does a backslash skip the next character.
            if (c == '\'' || c == '`' || c == '"') {
                int end = index + 1;
                while (end < sql.length() && sql.charAt(end) != c) {
                    end += sql.charAt(end) == '\\' && c == '\'' ? 2 : 1;
                }

                // An unclosed quote leaves end at or past the length; clamping it to the last
                // character copies the rest of the text and ends the loop.
                end = Math.min(end, sql.length() - 1);
                result.append(sql, index, end + 1);
                index = end;
            } else if (c == '?' || (c == '@' && index + 1 < sql.length() && Character.isLetter(sql.charAt(index + 1)))) {
                int end = index + 1;
                while (c == '@' && end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
                    ++end;
                }

                String marker = sql.substring(index, end);
                Parameter parameter = parameters.find(marker, count++);
                if (parameter == null) {
                    throw QueryErrors.create("ProviderHelper", "No value was given for the parameter {0}.", new Object[]{marker});
                }

                result.append(formatter.format(formatter.toValue(parameter)));
                // This leaves index just before the first character after the marker, ready for
                // the loop's increment.
                index = end - 1;
            } else {
                result.append(c);
            }
        }

        return result.toString();
    }

    /** Binds the parameter markers of the parsed query to the values. */
    public static void applyParameters(SqlQuery query, ParameterList parameters, ValueFormatter formatter) throws Exception {
        for (int index = 0; index < query.parameters.size(); ++index) {
            ValueExpression marker = query.parameters.get(index);
            Parameter parameter = parameters.find(marker.marker, index);
            if (parameter == null) {
                throw QueryErrors.create("ProviderHelper", "No value was given for the parameter {0}.", new Object[]{marker.marker});
            }

            marker.bind(formatter.toValue(parameter));
        }
    }

    public static ColumnInfo[] getColumns(ConnectionConfig config, String catalog, String schema, String table) throws Exception {
        HiveDataSource source = new HiveDataSource(config);
        source.connect();
        try {
            return source.getColumns(catalog, schema, table, null);
        } finally {
            source.disconnect();
        }
    }

    /** The primary key of the table, as the index "PRIMARY KEY". */
    public static IndexInfo[] getIndexes(MetadataContext context, String catalog, String schema, String table) throws Exception {
        List<IndexInfo> indexes = new ArrayList<>();
        for (ColumnInfo column : getColumns(context.config, catalog, schema, table)) {
            if (column.isPrimaryKey()) {
                // Each primary key column becomes one entry, numbered 1, 2, ... in column order.
                indexes.add(new IndexInfo(catalog, schema, table, "PRIMARY KEY", column.getName(), indexes.size() + 1, true));
            }
        }

        return indexes.toArray(new IndexInfo[0]);
    }

    public static void configureProperties(ConnectionProperties properties, ConnectionConfig config) {
        for (String name : TRANSPORT_SETTINGS) {
            properties.setProperty(name, config.getProperty(name));
        }
    }
}
