package MelriRo;

import java.util.LinkedHashMap;

/**
 * Bounds of a join: for each join key, the groups of conditions that bound it.
 */
public class BoundsMap extends LinkedHashMap<JoinKey, BoundGroupList> {

	private final CellContext context;

	public BoundsMap(CellContext context) {
		this.context = context;
	}

	public CellContext getContext() {
		return context;
	}
}
