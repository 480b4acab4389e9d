package MelriRo;

/**
 * An operator applied to operands: binary (=, AND, LIKE, +, ...), prefix (NOT, -), postfix (IS NULL,
 * IS NOT NULL), IN / NOT IN (operand, list... or a SELECT), [NOT] BETWEEN (operand, low, high), EXISTS, CASE,
 * "CAST AS type" (operand, sizes...), and "()" for parentheses written in the SQL.
 */
public class Operation implements Expression {
    final String operator;
    final Expression[] operands;

    public Operation(String operator, Expression... operands) {
        this.operator = operator;
        this.operands = operands;
    }
}
