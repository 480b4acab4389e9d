/*
 * Holds one flag, false by default, that callers set and read to choose whether identifiers are
 * quoted.
 */
package MelriRo;

/**
 * How SqlBuilder writes SQL.
 */
public class SqlOptions {
    private boolean quoteIdentifiers;

    public void setQuoteIdentifiers(boolean quoteIdentifiers) {
        this.quoteIdentifiers = quoteIdentifiers;
    }

    public boolean isQuoteIdentifiers() {
        return this.quoteIdentifiers;
    }
}
