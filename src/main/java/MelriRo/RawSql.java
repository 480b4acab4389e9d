package MelriRo;

/**
 * SQL kept as written: a statement the parser does not take apart, run as it is.
 */
public class RawSql extends SqlStatement {
    private String text;

    public RawSql(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
}
