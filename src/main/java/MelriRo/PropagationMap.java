package MelriRo;

import java.util.LinkedHashMap;

/**
 * Comparisons of a join condition by source column.
 */
class PropagationMap extends LinkedHashMap<ColumnRef, ExpressionGroupSet> {
}
