/*
 * Tells whether a name is one of a fixed set of aggregate function names, ignoring case.
 */
package MelriRo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Names of the SQL and Hive aggregate functions.
 */
public class FunctionNames {
    private static final Set<String> AGGREGATES = new HashSet<>(Arrays.asList("COUNT", "SUM", "AVG", "MIN", "MAX",
            "STDDEV", "STDDEV_POP", "STDDEV_SAMP", "VARIANCE", "VAR_POP", "VAR_SAMP", "COLLECT_SET", "COLLECT_LIST",
            "PERCENTILE", "PERCENTILE_APPROX", "CORR", "COVAR_POP", "COVAR_SAMP", "HISTOGRAM_NUMERIC"));

    public static boolean isAggregate(String name) {
        // A null name gives false. Upper-casing with Locale.ROOT keeps the match independent of
        // the default locale; under Turkish rules "min" would become "MİN" and miss.
        return name != null && AGGREGATES.contains(name.toUpperCase(Locale.ROOT));
    }
}
