package MelriRo;

import java.util.Hashtable;

/**
 * Values of a row by column name.
 */
public class RowData extends Hashtable<String, Object> {
}
