package MelriRo;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class SendManagerTest
{
    // a connection past its handshake, as a caller of the library hands it in
    static class Connection implements QuicConnection
    {
        RttStats rtt = new RttStats();
        AckSettingsBase peer = new AckManagerDefaults();
        Vector lost = new Vector();
        String probes = "";

        public RttStats getRttStats() { return rtt; }
        public QuicHandshake getHandshake()
        {
            return new QuicHandshake()
            {
                public void updateSent(int pnSpace, boolean ackEliciting, long largestSent) { }
                public byte[] getHandshakeWriteKeys() { return null; }
                public byte[] getHandshakeReadKeys() { return null; }
            };
        }
        public AckSettingsBase getPeerParameters() { return peer; }
        public boolean isAddressValidated() { return true; }
        public boolean isHandshakeConfirmed() { return true; }
        public void onPacketsLost(Vector packets) { lost.addAll(packets); }
        public void sendProbe(int pnSpace, boolean retransmit) { probes += pnSpace + ":" + retransmit + " "; }
        public boolean isLogging() { return false; }
        public void log(String message) { }
    }

    private static AckFrame ack(long... ranges)
    {
        AckFrame ack = new AckFrame();
        // Ranges are read in pairs, so (4, 4) acks packet 4 alone.
        ack.ackRanges = ranges;
        // Matches the space the packets are recorded in.
        ack.space = 2;
        return ack;
    }

    @Test
    public void lossDetectionAndPto() throws Exception
    {
        Connection c = new Connection();
        SendManager sm = new SendManager(c);
        long t0 = System.currentTimeMillis();
        for (int pn = 0; pn < 4; pn++)
        {
            sm.recordSent(2, new OutgoingPacket(pn, 1200, true), t0);
        }
        // Recorded last but stamped 40 ms earlier, so acking it gives an RTT sample of at least 40
        // ms.
        sm.recordSent(2, new OutgoingPacket(4, 1200, true), t0 - 40);
        // no ACK yet: PTO from the last ack-eliciting packet (sent at t0 - 40), with max_ack_delay 25
        assertEquals(t0 - 40 + 333 + 4 * 166 + 25, sm.lossDetectionTimer);

        // ACK of 4 only: 0 and 1 are lost by the packet threshold, 2 and 3 wait for 9/8 RTT
        sm.recordAck(ack(4, 4));
        // Packets 0 and 1 are at least 3 below the largest acked number, 4.
        assertEquals(2, c.lost.size());
        assertEquals(1L, ((OutgoingPacket) c.lost.get(1)).packetNumber);
        long lossDelay = c.rtt.latestRtt * 9 / 8;
        assertTrue(c.rtt.latestRtt >= 40);
        assertEquals(t0 + lossDelay, sm.lossDetectionTimer);
        assertEquals(new SpaceState(4, 4, 2, t0 + lossDelay), sm.getSpace(2));

        // the loss timer fires: 2 and 3 lost by the time threshold, nothing left in flight
        Thread.sleep(lossDelay + 10);
        sm.onLossTimerExpired();
        assertEquals(4, c.lost.size());
        // Zero means no timer is armed.
        assertEquals(0, sm.lossDetectionTimer);

        // PTO: a probe is sent and the next PTO doubles
        long t1 = System.currentTimeMillis();
        sm.recordSent(2, new OutgoingPacket(5, 1200, true), t1);
        long pto = c.rtt.getPtoPeriod(0);
        assertEquals(t1 + pto + 25, sm.lossDetectionTimer);
        sm.onLossTimerExpired();
        assertEquals("2:true ", c.probes);
        // The backoff doubles the max ack delay along with the PTO period: t1 + 2 × (pto + 25).
        assertEquals(t1 + 2 * pto + 2 * 25, sm.lossDetectionTimer);
        // an ACK that acks nothing new leaves the timer
        sm.recordAck(ack(4, 4));
        assertEquals(t1 + 2 * pto + 2 * 25, sm.lossDetectionTimer);
    }

    @Test
    public void discardSpace()
    {
        SendManager sm = new SendManager(new Connection());
        sm.recordSent(0, new OutgoingPacket(0, 1200, true), System.currentTimeMillis());
        // The dropped packets are returned and no longer count as in flight.
        assertEquals(1, sm.discardSpace(0).size());
        assertFalse(sm.hasInFlightPackets());
        try
        {
            sm.discardSpace(2);
            fail();
        }
        catch (AssertionFailure expected)
        {
        }
    }
}
