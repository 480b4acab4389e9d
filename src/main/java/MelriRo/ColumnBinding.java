package MelriRo;

/**
 * The result column an expression gives values for.
 */
public class ColumnBinding {
    private boolean keepNativeDates;

    public ColumnBinding(boolean keepNativeDates) {
        this.keepNativeDates = keepNativeDates;
    }

    /** Whether values of the column keep date objects (else they are given as text). */
    public boolean getTypeContext() {
        return this.keepNativeDates;
    }
}
