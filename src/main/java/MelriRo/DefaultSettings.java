package MelriRo;

/**
	Settings initialized with fixed default values.
 */
class DefaultSettings extends SettingsBase
{
	public DefaultSettings()
	{
        this.initialize(6, 1, false);
        // Assigned after initialize, so this mode overrides anything initialize sets for it.
        this.mode = 3;
	}	
}
