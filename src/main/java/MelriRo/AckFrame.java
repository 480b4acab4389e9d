package MelriRo;

/**
 * ACK frame (RFC 9000 19.3): the ACK delay as sent on the wire and the
 * acknowledged ranges as start, end pairs, largest range first.
 */
class AckFrame
{
	// the most bytes an ACK frame may take in a packet
	static final int MAX_FRAME_SIZE = 1000;

	long ackDelay;

	long[] ackRanges;

	// packet number space the frame was received in, -1 if unknown
	int space = -1;

	// set when the frame acknowledged packets not acknowledged before
	boolean newlyAcked;

	/**
	 * Encodes a delay in milliseconds as microseconds divided by 2^exponent.
	 */
	public static long encodeDelay(long delayMs, int exponent)
	{
		return (delayMs * 1000) >> exponent;
	}

	/**
	 * Counts the ranges, largest first, that fit in MAX_FRAME_SIZE bytes.
	 */
	public static int countFittingRanges(long[] ranges, long ackDelay)
	{
		// type, Largest Acknowledged, ACK Delay, ACK Range Count (2 bytes), First ACK Range
		int size = 1 + varIntLength(ranges[1]) + varIntLength(ackDelay) + 2
				+ varIntLength(ranges[1] - ranges[0]);

		for (int i = 2; i < ranges.length; i += 2)
		{
			// Gap, ACK Range Length
			size += varIntLength(ranges[i - 2] - ranges[i + 1] - 2) + varIntLength(ranges[i + 1] - ranges[i]);
			if (size > MAX_FRAME_SIZE)
			{
				return i / 2;
			}
		}
		return ranges.length / 2;
	}

	private static int varIntLength(long value)
	{
		return value < 64 ? 1 : value < 16384 ? 2 : value < 1073741824 ? 4 : 8;
	}

	public long getLargestAcked()
	{
		return ackRanges[1];
	}

	public boolean isAcked(long pktNum)
	{
		for (int i = 0; i < ackRanges.length; i += 2)
		{
			if (pktNum >= ackRanges[i] && pktNum <= ackRanges[i + 1])
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * At least one range, each with start <= end, in descending order with a gap between them.
	 */
	public boolean isValid()
	{
		if (ackRanges.length == 0 || ackRanges.length % 2 != 0)
		{
			return false;
		}
		for (int i = 0; i < ackRanges.length; i += 2)
		{
			if (ackRanges[i] > ackRanges[i + 1] || (i > 0 && ackRanges[i + 1] >= ackRanges[i - 2] - 1))
			{
				return false;
			}
		}
		return true;
	}

	public int getSpace()
	{
		return space;
	}

	public boolean affectsLossTimer()
	{
		return newlyAcked;
	}
}
