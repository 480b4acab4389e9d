package MelriRo;

/**
 * Keys a setting source defines beside the settings themselves.
 */
public enum SettingKey {
	/** Name under which the product reads the QueryPassthrough setting */
	QueryPassthroughAlternativeName,
	/** Culture used when the settings name none */
	CultureName
}
