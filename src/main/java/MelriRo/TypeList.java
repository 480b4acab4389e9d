package MelriRo;

import java.util.ArrayList;

/**
 * Typed values of a context.
 */
class TypeList extends ArrayList<TypeEntry> {
}
