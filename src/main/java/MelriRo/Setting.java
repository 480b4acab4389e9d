package MelriRo;

/**
 * Connection settings read by name through MetadataContext.getBoolean.
 */
public enum Setting {
	ReportsGMTTime
}
