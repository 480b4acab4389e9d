package MelriRo;

import java.util.Hashtable;

/**
 * What select columns are prepared in: the parameter values of the query, and whether date values are kept
 * as the engine's own DateValue/TimeValue rather than java.sql types.
 */
public class QueryContext {
    private boolean keepNativeDates;
    private Hashtable<String, QueryParameter> parameters = new Hashtable<>();

    public QueryContext(boolean keepNativeDates) {
        this.keepNativeDates = keepNativeDates;
    }

    public boolean keepNativeDates() {
        return this.keepNativeDates;
    }

    public void addParameter(QueryParameter parameter) {
        this.parameters.put(parameter.getName().toLowerCase(), parameter);
    }

    public QueryParameter getParameter(String name) throws Exception {
        QueryParameter parameter = this.parameters.get(name.toLowerCase());
        if (parameter == null) {
            throw QueryErrors.create("QueryContext", "No value was given for the parameter {0}.", new Object[]{name});
        }

        return parameter;
    }
}
