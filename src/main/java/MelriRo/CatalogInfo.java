/*
 * Holds the name of one catalog of the data source; fromNames wraps each name of an array in its
 * own CatalogInfo, in the same order.
 */
package MelriRo;

/**
 * A catalog of the data source.
 */
public class CatalogInfo {

	private String name;

	public CatalogInfo(String name) {
		this.name = name;
	}

	/**
	 * An empty array gives an empty array, and a null element gives a catalog whose name is null.
	 */
	public static CatalogInfo[] fromNames(String[] names) {
		CatalogInfo[] catalogs = new CatalogInfo[names.length];
		for (int i = 0; i < names.length; i++)
			catalogs[i] = new CatalogInfo(names[i]);
		return catalogs;
	}

	public String getName() {
		return name;
	}
}
