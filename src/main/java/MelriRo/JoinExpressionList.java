package MelriRo;

import java.util.ArrayList;

/**
 * Comparisons of a join condition, AND-ed.
 */
class JoinExpressionList extends ArrayList<JoinExpression> {
}
