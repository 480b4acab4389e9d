package MelriRo;

import java.util.ArrayList;

/**
 * A group of bound conditions.
 */
public class BoundGroup extends ArrayList<BoundEntry> {
}
