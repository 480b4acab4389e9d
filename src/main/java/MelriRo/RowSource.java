package MelriRo;

/**
 * Source of fixed-width rows: the fields of all rows one after another.
 */
public interface RowSource {

	String[] getValues();
}
