package MelriRo;

import java.util.Hashtable;

/**
 * Stores ozc entries in a lookup table keyed by an integer signature.
 */
class ObjectTable {

	private Hashtable<Integer, ozc> entries = null;
	
	private bgb helper = null;
	
	public ObjectTable() {
		entries = new Hashtable<Integer, ozc>();	
	}
	
	public void put(int signature, Object[] obj) {
		
		if(obj != null) {
			if (hasEntry(signature)) {
				remove(signature);
			}
	
			ozc entry = new ozc(this, obj);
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
	
	public ozc getEntry(int signature) {
		
		if(hasEntry(signature)) {
			return entries.get(signature);
		} else {
			return null;
		}
	
	}
	
	bgb getHelper() {
		
		if(helper == null) {
			helper = new bgb();
		}
		
		return helper;
	
	}
	
}
