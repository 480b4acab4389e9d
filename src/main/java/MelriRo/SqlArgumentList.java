package MelriRo;

import java.util.ArrayList;

/**
 * Arguments of a SQL function call.
 */
public class SqlArgumentList extends ArrayList<SqlExpression> {
}
