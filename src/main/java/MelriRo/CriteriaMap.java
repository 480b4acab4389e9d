package MelriRo;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Sets of columns known to hold equal values.
 */
class CriteriaMap extends ArrayList<HashSet<ColumnRef>> {

	/**
	 * Records that two columns are equal (a column linked to itself is recorded alone).
	 */
	public void link(ColumnRef column, ColumnRef other) {
		for (HashSet<ColumnRef> set : this) {
			if (set.contains(column) || set.contains(other)) {
				set.add(column);
				set.add(other);
				return;
			}
		}
		final HashSet<ColumnRef> set = new HashSet<ColumnRef>();
		set.add(column);
		set.add(other);
		add(set);
	}

	/**
	 * Merges the sets sharing a column and drops the sets of a single column.
	 */
	public void consolidate() {
		for (int i = 0; i < size(); i++) {
			for (int j = size() - 1; j > i; j--) {
				if (!java.util.Collections.disjoint(get(i), get(j))) {
					get(i).addAll(remove(j));
					j = size();
				}
			}
		}
		removeIf(set -> set.size() < 2);
	}
}
