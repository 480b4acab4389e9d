package MelriRo;

/**
 * An ObjectTable entry: the objects stored under one signature, and the table holding them.
 */
class ozc {

	final ObjectTable a;
	final Object[] b;

	ozc(ObjectTable table, Object[] obj) {
		a = table;
		b = obj;
	}
}
