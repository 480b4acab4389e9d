package MelriRo;

/**
 * A received packet as the ACK manager sees it.
 */
class ReceivedPacket
{
	private long packetNumber;

	private boolean ackEliciting;

	public ReceivedPacket(long packetNumber, boolean ackEliciting)
	{
		this.packetNumber = packetNumber;
		this.ackEliciting = ackEliciting;
	}

	public long getPacketNumber()
	{
		return packetNumber;
	}

	public boolean isAckEliciting()
	{
		return ackEliciting;
	}
}
