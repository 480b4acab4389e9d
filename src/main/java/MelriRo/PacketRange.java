package MelriRo;

/**
 * Packet numbers from start to end, both included.
 */
class PacketRange
{
	long start;

	long end;

	public PacketRange(long start, long end)
	{
		this.start = start;
		this.end = end;
	}

	public long length()
	{
		return end - start + 1;
	}
}
