package MelriRo;

import java.util.ArrayList;

/**
 * An ordered list of parsed SQL nodes: select columns, function arguments, sort items, value rows.
 */
public class NodeList<T> extends ArrayList<T> {
}
