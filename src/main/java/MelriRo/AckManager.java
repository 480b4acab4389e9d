package MelriRo;

import java.util.Vector;

/**
 * Tracks received packet numbers, decides when an ACK is due and builds ACK frames. The first ACK
 * is queued at once, and after that one is queued on the second eliciting packet, on a newly
 * filled or newly opened gap, or when the timer expires.
 */
class AckManager
{
	PacketRangeSet ackRanges;    

	long ackDelayMs;	
	
	int ackDelayExponent;
	
	long largestPacketNum;
	
	long largestRecvTime;
	
	long ignoreBelow;
	
	boolean ackEliciting;

	boolean ackPending;

	int packetsSinceAck;

	long ackTimerDeadline;

	private ConnectionLogger logger;

	AckFrame lastAckFrame;
	
	public AckManager(ConnectionLogger logger)
	{
		ackRanges = new PacketRangeSet();
		ackDelayMs = 0;
		ackDelayExponent = 3;
		largestPacketNum = 0;
		largestRecvTime = 0;
		ignoreBelow = 0;
		ackEliciting = false;
		ackPending = false;
		packetsSinceAck = 0;
		ackTimerDeadline = 0;
		lastAckFrame = null;
		this.logger = logger;
	}


	public void onPacketReceived(ReceivedPacket packet)
	{
		long pktNum = packet.getPacketNumber();

		// Packets below ignoreBelow are dropped before any state changes, so they neither enter
		// the ranges nor trigger an ACK.
		if (pktNum < ignoreBelow)
		{
			return;
		}
		// True only for a packet below the largest number in the last ACK sent that that ACK did
		// not cover, which means a reported gap is being filled. This does not depend on the
		// ranges updated below.
		boolean ackable = isPacketAckable(pktNum);
		// With >=, a repeat of the largest number also moves largestRecvTime to now, which shrinks
		// the delay reported in the next frame.
		if (pktNum >= largestPacketNum)
		{
			largestPacketNum = pktNum;
			largestRecvTime = System.currentTimeMillis();
		}
		// add this to the packet range
		boolean isNewPacket = ackRanges.add(pktNum);		
		boolean isEliciting = packet.isAckEliciting();

		// Only a new eliciting packet arms ackEliciting. A duplicate can still set ackPending
		// below, but generateAckFrame returns null while ackEliciting is false.
		if (isNewPacket && isEliciting)
		{
			ackEliciting = true;
		}
		
		if (isEliciting)
		{
			queueAckIfNeeded(largestRecvTime, ackable);
		}
	}

	public void logAckedPackets(long[] packets)
	{
		// Runs even when debug is off, so these packets leave the tracked ranges. The result is
		// read as flat start, end pairs.
		Vector ranges = ackRanges.remove(packets);
		if(logger.config.isDebugEnabled())
		{
			StringBuilder linestate = new StringBuilder();
			linestate.append("Acked Packets: ");

			for (int i = 0; i < ranges.size(); i += 2)
			{
				linestate.append("[" + ranges.get(i) + ", " + ranges.get(i + 1) + "]");
			}


			logState(linestate.toString());
		}
	}

	/**
	 * When an ACK is already pending, nothing is counted or armed. The timer is armed only once
	 * per ACK cycle; for example, recvTime 1000 with ackDelayMs 25 gives a deadline of 1025, and
	 * later packets do not push it back.
	 */
	private void queueAckIfNeeded(long recvTime, boolean isPktAckable)
	{
		// no ACK has been sent yet: queue one for the first packet

		if (lastAckFrame == null)
		{

			if (!ackPending)
			{
				this.logger.log("Queueing ACK because the first packet should be acknowledged.");
			}

			// do not set alarm if ack is queued

			ackPending = true;			
			return;
		}

		if (ackPending)
		{
			return;
		}

		packetsSinceAck ++;

		// queue ack send if this packet has not been previously acked

		if (isPktAckable)
		{
			ackPending = true;
			

		}

		if (packetsSinceAck >= 2)
		{
			this.logger.log("Queueing ACK because we have " + packetsSinceAck + " received after the last ACK");
			ackPending = true;
		}
		else
		{
			// A deadline of 0 means no timer is armed. With the default ackDelayMs of 0, the
			// deadline equals the receive time.
			if (ackTimerDeadline == 0)
			{
				ackTimerDeadline = recvTime + ackDelayMs;

				this.logger.log("Set ACK Alarm to " + ackTimerDeadline);
			}		
		}

		// send ACK immediately if the incoming packet generates a new gap in the ack ranges

		if (hasNewerGap())
		{
			// Once an ACK is queued, the deadline is cleared just after this, so the timer cannot
			// fire a second ACK.
			ackPending = true;
		}

		// clear the alarm if ack is queued
		if(ackPending) ackTimerDeadline = 0;
	}
	
	/**
	 * Generate ACK frame
	 * @param checkAlarm Whether just check alarm or not
	 */
	public AckFrame generateAckFrame(boolean checkAlarm)
	{
		// do not queue ACK frame if there are no ack eliciting packets
		if (!ackEliciting)
		{
			return null;
		}

		long curTime = System.currentTimeMillis();

		
		// With checkAlarm false, a frame is built whenever an eliciting packet is unacknowledged.
		// With it true, a frame needs a pending ACK or an expired timer.
		if (checkAlarm)
		{
			if (!ackPending)
			{
				// no need to continue if the ack was not pending
				// and the timer has not expired
				if (ackTimerDeadline == 0 || ackTimerDeadline > curTime)
				{
					return null;
				}
				else if(!ackPending && ackTimerDeadline != 0)
				{
					logger.log("Sending ACK because the ACK timer expired");
				}
			}
				
			
		}
		// need to send ack frame
		AckFrame ackFrame = new AckFrame();

		// calculate delay

		ackFrame.ackDelay = (int) AckFrame.encodeDelay(curTime - largestRecvTime, ackDelayExponent);		
		
		// The encoded delay is passed on because countFittingRanges uses it to decide how many
		// ranges fit.
		ackFrame.ackRanges = getAckRanges(ackFrame.ackDelay);
		// Every counter and flag resets here, so the next cycle starts with the first-ACK rules
		// already passed.
		lastAckFrame = ackFrame;
		ackTimerDeadline = 0;
		ackPending = false;
		ackEliciting = false;
		packetsSinceAck = 0;	
		return ackFrame;
	}

	/**
	 * Always false before the first ACK is sent and for packets at or above the largest number it
	 * acknowledged.
	 */
	private boolean isPacketAckable(long pktNum)
	{
		if (lastAckFrame == null)
		{
			return false;
		}

		if (pktNum < ignoreBelow)
		{
			return false;
		}

		if (pktNum < lastAckFrame.getLargestAcked())
		{
			return !lastAckFrame.isAcked(pktNum);
		}

		return false;
	}

	/**
	 * True when the last range is a single packet that starts at least two above the last acked
	 * largest. For example, if the last ACK had largest 10 and the last range is [13,13], packets
	 * 11 and 12 are missing.
	 */
	private boolean hasNewerGap()
	{
		if (lastAckFrame == null)
		{
			return false;
		}

		PacketRange r = ackRanges.getLastRange();

		return (r != null && r.start > lastAckFrame.getLargestAcked() + 1
				&& r.length() == 1);
	}
	
	private long[] getAckRanges(long ackDelay)
	{
		if (ackRanges.isEmpty())
		{
			return new long[0];
		}
		Vector packetNumRanges = ackRanges.getRanges();

		long[] ackedPackets = new long[packetNumRanges.size() * 2];
		
		int index = 0;

		// The order of getRanges is reversed, so the last range comes first in the frame.
		for (int i = packetNumRanges.size() - 1; i >= 0; i --)
		{
			PacketRange r = (PacketRange)packetNumRanges.get(i);
		
			ackedPackets[index ++] = r.start;
			ackedPackets[index ++] = r.end;
		}	
		
		
		
		// first check if packet ranges is within the limit
		index = AckFrame.countFittingRanges(ackedPackets, ackDelay);

		// index counts ranges, and each range takes two array slots.
		if (index * 2 == ackedPackets.length)
		{
			return ackedPackets;
		}
		else
		{
			long[] list = new long[index * 2];

			long[] rlist = new long[ackedPackets.length - (2 * index)];

			System.arraycopy(ackedPackets, 0, list, 0, index * 2);

			System.arraycopy(ackedPackets, (index * 2), rlist, 0, ackedPackets.length - (index * 2));			

			// Ranges that do not fit are removed for good and will never be reported. rlist[1] is
			// the end of the first dropped range.
			this.ackRanges.remove(rlist);

			this.logger.log("The number of Ack ranges are too large," +
					" drop the Ack ranges below " + rlist[1]);
			
			return list;		
		}
	}
	
	private void logState(String caller)
	{
		if(!logger.config.isDebugEnabled()) return;

		StringBuilder logState = new StringBuilder();

		if(caller.length() > 0)
		{
			logState.append(caller + ", ");
		}

		logState.append("LargestPacketNum: " + largestPacketNum + ", ");

		logState.append("LargestPacketRecvTime: " + largestRecvTime + ", ");

		// pile up packet number ranges
		logState.append("Packet Num Ranges: ");

		Vector packetRanges = ackRanges.getRanges();

		for(int i = 0; i < packetRanges.size(); i ++)
		{
			PacketRange range = (PacketRange)packetRanges.get(i);

			logState.append("[" + range.start + ", " + range.end + "]");
		}	

		logState.append(",");

		logger.log(logState.toString());
	}	
}
