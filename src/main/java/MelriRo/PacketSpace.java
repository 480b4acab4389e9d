/*
 * Tracks the sent packets of one packet number space. onPacketSent stores each packet by number;
 * onAckReceived removes acknowledged ones, samples the RTT and then runs detectLostPackets, which
 * drops packets past the time or reordering threshold and hands them to the connection.
 * largestAcked bounds which packets loss detection considers, and lossTime holds when the next
 * time-threshold loss would fire. The SendManager supplies the connection, the RTT statistics and
 * the PTO counter, which an ack resets once the address is validated.
 */
package MelriRo;

import java.util.Iterator;
import java.util.Vector;

/**
 * Sent packets of one packet number space and their loss detection (RFC 9002 6.1, A.7, A.10).
 */
class PacketSpace {
    SentPackets sentPackets = new SentPackets();
    long largestSent = -1;
    long largestAcked = -1;
    long lossTime = 0;
    long lastAckElicitingTime = 0;
    private SendManager manager;

    public PacketSpace(SendManager manager)
    {
        this.manager = manager;
    }

    /**
     * @return whether the packet is ack-eliciting, so in flight
     */
    public boolean onPacketSent(OutgoingPacket packet, long sentTime)
    {
        packet.timeSent = sentTime;
        largestSent = packet.packetNumber;
        sentPackets.put(packet.packetNumber, packet);
        // Packets that are not ack-eliciting are still stored, so an ack can remove them, but they
        // leave lastAckElicitingTime unchanged.
        if (!packet.ackEliciting)
        {
            return false;
        }
        lastAckElicitingTime = sentTime;
        return true;
    }

    public void onAckReceived(AckFrame ackFrame)
    {
        QuicConnection connection = manager.connection;
        long largest = ackFrame.getLargestAcked();
        largestAcked = Math.max(largestAcked, largest);

        OutgoingPacket newest = null;
        boolean ackEliciting = false;
        for (Iterator<OutgoingPacket> it = sentPackets.values().iterator(); it.hasNext();)
        {
            OutgoingPacket packet = it.next();
            if (ackFrame.isAcked(packet.packetNumber))
            {
                it.remove();
                newest = packet;
                ackEliciting |= packet.ackEliciting;
            }
        }
        // An ack that matches no stored packet leaves newlyAcked unset and skips both the RTT
        // sample and loss detection.
        if (newest == null)
        {
            return;
        }
        ackFrame.newlyAcked = true;

        // sample the RTT when the largest acknowledged is newly acked
        if (newest.packetNumber == largest && ackEliciting)
        {
            AckSettingsBase peer = connection.getPeerParameters();
            // The raw delay is shifted left by ackDelayExponent and then divided by 1000; for
            // example, 1000 with exponent 3 gives 8000 and then 8.
            long ackDelay = (ackFrame.ackDelay << peer.ackDelayExponent) / 1000;
            if (connection.isHandshakeConfirmed())
            {
                ackDelay = Math.min(ackDelay, peer.maxAckDelay);
            }
            manager.rttStats.update(System.currentTimeMillis() - newest.timeSent, ackDelay);
        }

        Vector lostPackets = detectLostPackets();
        if (lostPackets.size() > 0)
        {
            connection.onPacketsLost(lostPackets);
        }
        if (connection.isAddressValidated())
        {
            manager.ptoCount = 0;
        }
    }

    /**
     * Removes and returns the packets lost by the packet or the time threshold,
     * and sets lossTime to when the next one will be.
     */
    public Vector detectLostPackets()
    {
        Vector lostPackets = new Vector();
        lossTime = 0;
        RttStats rtt = manager.rttStats;
        AckSettingsBase settings = manager.connection.getPeerParameters();
        // kTimeThreshold 9/8
        long lossDelay = Math.max(Math.max(rtt.latestRtt, rtt.smoothedRtt) * 9 / 8, RttStats.GRANULARITY);
        long lostSendTime = System.currentTimeMillis() - lossDelay;

        // Only packets numbered up to largestAcked are candidates; for example, with
        // packetThreshold 3 and largestAcked 10, packets 7 and below count as lost when
        // ignoreOrder is off.
        for (Iterator<OutgoingPacket> it = sentPackets.headMap(largestAcked, true).values().iterator(); it.hasNext();)
        {
            OutgoingPacket packet = it.next();
            if (packet.timeSent <= lostSendTime
                    || (!settings.ignoreOrder && largestAcked >= packet.packetNumber + settings.packetThreshold))
            {
                it.remove();
                lostPackets.add(packet);
            }
            else if (lossTime == 0 || packet.timeSent + lossDelay < lossTime)
            {
                lossTime = packet.timeSent + lossDelay;
            }
        }
        return lostPackets;
    }

    public boolean hasInFlight()
    {
        return countInFlight() > 0;
    }

    /**
     * The unacknowledged ack-eliciting packets, oldest first, up to appLimit bytes in all.
     */
    public Vector collectPackets(long appLimit)
    {
        // Stops at the first ack-eliciting packet larger than the remaining budget, so later
        // packets are not taken; a limit of 3000 with sizes 1200, 1200, 1200 collects two.
        Vector packets = new Vector();
        for (OutgoingPacket packet : sentPackets.values())
        {
            if (packet.ackEliciting)
            {
                if (packet.size > appLimit)
                {
                    break;
                }
                appLimit -= packet.size;
                packets.add(packet);
            }
        }
        return packets;
    }

    public SpaceState getState()
    {
        return new SpaceState(largestSent, largestAcked, countInFlight(), lossTime);
    }

    /**
     * Only ack-eliciting packets count, so a space holding only other packets reports nothing in
     * flight.
     */
    private int countInFlight()
    {
        int inFlight = 0;
        for (OutgoingPacket packet : sentPackets.values())
        {
            if (packet.ackEliciting)
            {
                inFlight ++;
            }
        }
        return inFlight;
    }
}
