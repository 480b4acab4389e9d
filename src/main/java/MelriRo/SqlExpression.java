package MelriRo;

/**
 * Node of a SQL expression tree, written out as SQL text by SqlWriter.
 */
public abstract class SqlExpression {

	/**
	 * Appends the SQL text of this expression.
	 * @param sql Buffer to write to
	 */
	abstract void write(StringBuilder sql);

	/** The constant of a literal expression; null for other expressions. */
	LiteralValue getLiteral() {
		return null;
	}
}
