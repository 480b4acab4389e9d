/*
 * Tells whether an expression is a parameter placeholder by a type test; null gives false.
 */
package MelriRo;

public class ExpressionUtil {

    public static boolean isParameter(SqlExpression expression) {
        return expression instanceof ParameterExpression;
    }
}
