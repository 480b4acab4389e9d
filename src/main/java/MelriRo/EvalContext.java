package MelriRo;

/**
 * The state of an evaluation: the number of the current row, from 1.
 */
public class EvalContext {
    private int rowNumber;

    public int getRowNumber() {
        return this.rowNumber;
    }

    /** Moves to the next row. */
    public void nextRow() {
        ++this.rowNumber;
    }
}
