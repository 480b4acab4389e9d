package MelriRo;

/**
 * Default ACK manager settings
 */
class AckManagerDefaults extends AckSettingsBase
{
	public AckManagerDefaults()
	{
		configure(25, 5, false);

		packetThreshold = 3;
	}

}
