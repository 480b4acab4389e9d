package MelriRo;

/**
 * An ObjectTable entry: the objects stored under one signature.
 */
class ObjectTableEntry {

	final Object[] objects;

	/**
	 * The table argument is not kept; only the objects are stored.
	 */
	ObjectTableEntry(ObjectTable table, Object[] obj) {
		objects = obj;
	}
}
