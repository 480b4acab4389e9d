/*
 * Keeps ObjectTableEntry objects in a Hashtable keyed by an int signature, each entry built with a
 * back-reference to this table. put replaces any existing entry for the signature, getEntry
 * returns null for an unknown signature, and the helper is created on first use.
 */
package MelriRo;

import java.util.Hashtable;

/**
 * Stores entries in a lookup table keyed by an integer signature.
 */
class ObjectTable {

	private Hashtable<Integer, ObjectTableEntry> entries = null;
	
	private ObjectTableHelper helper = null;
	
	public ObjectTable() {
		entries = new Hashtable<Integer, ObjectTableEntry>();	
	}
	
	/**
	 * A null obj is ignored, so any existing entry for that signature stays in place.
	 */
	public void put(int signature, Object[] obj) {
		
		if(obj != null) {
			if (hasEntry(signature)) {
				remove(signature);
			}
	
			ObjectTableEntry entry = new ObjectTableEntry(this, obj);
			entries.put(signature, entry);
		}
		
	}
	
	public void remove(int signature) {
		if(hasEntry(signature)) {
			entries.remove(signature);
		}	
		
	}
	
	public boolean hasEntry(int signature) {
		
		if (entries.containsKey(signature)) {
			return true;
		} else {
			return false;
		}
		
	}
	
	public ObjectTableEntry getEntry(int signature) {
		
		if(hasEntry(signature)) {
			return entries.get(signature);
		} else {
			return null;
		}
	
	}
	
	ObjectTableHelper getHelper() {
		
		if(helper == null) {
			helper = new ObjectTableHelper();
		}
		
		return helper;
	
	}
	
}
