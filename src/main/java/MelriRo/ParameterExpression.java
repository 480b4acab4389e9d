package MelriRo;

/**
 * A parameter marker of an engine expression, such as @id.
 */
public class ParameterExpression extends SqlExpression {
    private String parameterName;

    public ParameterExpression(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getParameterName() {
        return this.parameterName;
    }

    @Override
    void write(StringBuilder sql) {
        sql.append(this.parameterName);
    }
}
