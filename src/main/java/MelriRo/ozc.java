package MelriRo;

/**
 * An ObjectTable entry: the objects stored under one signature.
 */
class ozc {

	final Object[] b;

	ozc(ObjectTable table, Object[] obj) {
		b = obj;
	}
}
