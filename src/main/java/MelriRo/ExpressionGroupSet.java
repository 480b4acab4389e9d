package MelriRo;

import java.util.LinkedHashSet;

/**
 * Groups of the comparisons of one source column, one group per joined table.
 */
class ExpressionGroupSet extends LinkedHashSet<JoinExpressionList> {
}
