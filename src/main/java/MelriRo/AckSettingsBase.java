package MelriRo;

/**
 * ACK settings of a peer: max_ack_delay (ms) and ack_delay_exponent (RFC 9000 18.2),
 * whether reordering is ignored, and the packet threshold of loss detection (RFC 9002 6.1.1).
 */
class AckSettingsBase
{
	int maxAckDelay;

	int ackDelayExponent;

	// packets are declared lost by the time threshold only
	boolean ignoreOrder;

	int packetThreshold;

	protected void configure(int maxAckDelay, int ackDelayExponent, boolean ignoreOrder)
	{
		this.maxAckDelay = maxAckDelay;
		this.ackDelayExponent = ackDelayExponent;
		this.ignoreOrder = ignoreOrder;
	}
}
