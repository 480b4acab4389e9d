package MelriRo;

/**
 * A row of values being evaluated.
 */
public interface ResultRow {

    DataValue getValue(int index);

    int size();
}
