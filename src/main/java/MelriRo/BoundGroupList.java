package MelriRo;

import java.util.ArrayList;

/**
 * Groups of bound conditions of one join key.
 */
public class BoundGroupList extends ArrayList<BoundGroup> {
}
