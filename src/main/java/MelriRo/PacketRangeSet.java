package MelriRo;

import java.util.Vector;

/**
 * Received packet numbers kept as ranges in ascending order,
 * with at least one missing packet number between two ranges.
 */
class PacketRangeSet
{
	private Vector<PacketRange> ranges = new Vector<PacketRange>();

	/**
	 * Adds a packet number, merging it with its neighbours.
	 * @return false if the packet number was already in the set
	 */
	public boolean add(long pktNum)
	{
		// new packets mostly go to the end, so search from there
		int i = ranges.size();
		while (i > 0 && ranges.get(i - 1).start > pktNum)
		{
			i --;
		}
		PacketRange prev = i > 0 ? ranges.get(i - 1) : null;
		PacketRange next = i < ranges.size() ? ranges.get(i) : null;

		if (prev != null && pktNum <= prev.end)
		{
			return false;
		}
		if (prev != null && prev.end + 1 == pktNum)
		{
			prev.end = pktNum;
			if (next != null && next.start == pktNum + 1)
			{
				prev.end = next.end;
				ranges.remove(i);
			}
		}
		else if (next != null && next.start == pktNum + 1)
		{
			next.start = pktNum;
		}
		else
		{
			ranges.add(i, new PacketRange(pktNum, pktNum));
		}
		return true;
	}

	/**
	 * Removes the ranges given as start, end pairs.
	 * @return the removed ranges as start, end pairs
	 */
	public Vector<Long> remove(long[] packets)
	{
		Vector<Long> removed = new Vector<Long>();

		for (int k = 0; k + 1 < packets.length; k += 2)
		{
			long start = packets[k];
			long end = packets[k + 1];

			for (int i = ranges.size() - 1; i >= 0; i --)
			{
				PacketRange r = ranges.get(i);
				if (r.end < start || r.start > end)
				{
					continue;
				}
				removed.add(Math.max(r.start, start));
				removed.add(Math.min(r.end, end));

				// keep the parts outside the removed range
				ranges.remove(i);
				if (r.end > end)
				{
					ranges.add(i, new PacketRange(end + 1, r.end));
				}
				if (r.start < start)
				{
					ranges.add(i, new PacketRange(r.start, start - 1));
				}
			}
		}
		return removed;
	}

	public Vector<PacketRange> getRanges()
	{
		return ranges;
	}

	public PacketRange getLastRange()
	{
		return ranges.isEmpty() ? null : ranges.lastElement();
	}

	public boolean isEmpty()
	{
		return ranges.isEmpty();
	}
}
