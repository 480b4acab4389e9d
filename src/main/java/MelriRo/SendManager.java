package MelriRo;

import java.util.Vector;

/**
 * Tracks sent packets in three packet-number spaces (initial, handshake and application at indexes
 * 0, 1 and 2) and keeps a single loss detection deadline for the connection. recordSent and
 * recordAck update the relevant PacketSpace, then updateLossTimer recomputes lossDetectionTimer;
 * it prefers the earliest time-threshold loss time and otherwise uses a probe timeout.
 * onLossTimerExpired handles that deadline: it either reports lost packets to the connection or
 * sends probes and raises ptoCount, which doubles the next probe timeout. discardSpace drops the
 * initial or handshake space and returns its unacknowledged packets.
 */
class SendManager {
    private PacketSpace[] spaces = new PacketSpace[3];
    public long lossTime = 0;
    public long ptoTime = 0;
    public long sentTime = 0;
    QuicConnection connection = null;
    RttStats rttStats = null;
    /**
     * Counts consecutive probe timeouts. Each one doubles the probe timeout. It resets to 0 when a
     * space is discarded, and when a counted packet is sent after address validation.
     */
    int ptoCount = 0;

    /**
     * Absolute time in ms of the next loss or probe deadline; 0 means no deadline is set.
     */
    long lossDetectionTimer = 0; 

    public SendManager(QuicConnection connection)
    {
        this.connection = connection;
        this.rttStats = this.connection.getRttStats();
        spaces[0] = new PacketSpace(this);
        spaces[1] = new PacketSpace(this);
        spaces[2] = new PacketSpace(this);
    }

    public void recordAck(AckFrame ackFrame)
    {
        if (ackFrame.isValid() == false)
        {
            return;
        }

        // Negative space indexes are dropped rather than used to index the array.
        if (ackFrame.getSpace() < 0)
        {
            return;
        }

        spaces[ackFrame.getSpace()].onAckReceived(ackFrame);

        if (ackFrame.affectsLossTimer() == true) {
            updateLossTimer();
        }
    }

    public void recordSent(int pnSpace, OutgoingPacket packet, long sentTime)
    {
        // When the space returns false, the handshake update and the timer recompute are both
        // skipped.
        boolean result = spaces[pnSpace].onPacketSent(packet, sentTime);

        if (result == false) {
            return ;
        }

        this.connection.getHandshake().updateSent(pnSpace, true, spaces[pnSpace].largestSent);

        // Probe backoff is reset by a send only after the address has been validated.
        if (this.connection.isAddressValidated())
        {
            ptoCount = 0;
        }

        updateLossTimer();
    }

    public SpaceState getSpace(int pnSpace)
    {
        return spaces[pnSpace].getState();
    }

    public void updateLossTimer()
    {
        long[] rc = getLossTimeAndSpace();
        long lossTime = rc[0];

        // A pending time-threshold loss always takes priority over the probe timeout.
        if (lossTime != 0)
        {
            this.lossDetectionTimer = lossTime;
            if (connection.isLogging())
                log("Update the LossDetectionTimer to " + lossDetectionTimer + "(Time Threshold Loss Detection)");
            return;
        }

        // With nothing in flight and the address validated there is nothing to probe, so the
        // deadline is cleared.
        if (this.hasInFlightPackets() == false && this.connection.isAddressValidated())
        {
            lossDetectionTimer = 0;
            return;
        }

        rc = getPtoTimeAndSpace();
        lossDetectionTimer = rc[0];
        if (connection.isLogging())
            log("Update the LossDetectionTimer to " + lossDetectionTimer + "(PTO count(" + this.ptoCount + "))");
        return;  
    }

    public void onLossTimerExpired()
    {
        long[] rc = getLossTimeAndSpace();
        long lossTime = rc[0];
        int pnSpace = (int)rc[1];
        if (lossTime != 0)
        {
            // The space picked here has a nonzero loss time, so at least one lost packet is
            // expected, and an empty result is treated as an internal error.
            Vector lossPackets = spaces[pnSpace].detectLostPackets();
            if (lossPackets.size() == 0)
            {
                throw new AssertionFailure("BUG: lossPackets.size() == 0");
            }
            
            this.connection.onPacketsLost(lossPackets);

            if (connection.isLogging())
                log("Packets lost detected, Reason: Time threshold exceed.");      
            
            updateLossTimer();
            return;
        }

        // With nothing in flight before validation, a probe goes to the handshake space if
        // handshake keys exist, otherwise to the initial space.
        if (this.hasInFlightPackets() == false)
        {
            if (this.connection.isAddressValidated())
            {
                throw new AssertionFailure("BUG: peerCompletedAddressValidation");
            }

            if (hasPendingHandshake())
            {
                this.connection.sendProbe(1, false);
            } else {
                this.connection.sendProbe(0, false);
            }
        } else {
            if (connection.isLogging())
                log("PTO timeout, Try to send one/two more packets");

            // Probes go to the space whose probe deadline is earliest.
            rc = getPtoTimeAndSpace();
            this.connection.sendProbe((int)rc[1], true);            
        }
        // Incrementing before the recompute doubles the next timeout: with a 200 ms period,
        // ptoCount 2 gives 800 ms.
        this.ptoCount++;
        updateLossTimer();
    }

    public Vector discardSpace(int pnSpace)
    {
        // The application space may not be discarded; only spaces 0 and 1 can be.
        if (pnSpace == 2)
        {
            throw new AssertionFailure("BUG: discard APP Packet Number Space");
        }

        Vector packets = spaces[pnSpace].sentPackets.drainAll();
        // The space gets a new SentPackets, and its timing fields are zeroed so it no longer
        // supplies a loss time.
        spaces[pnSpace].sentPackets = new SentPackets();

        spaces[pnSpace].lastAckElicitingTime = 0;
        spaces[pnSpace].lossTime = 0;

        this.ptoCount = 0;
        updateLossTimer();
        return packets;
    }

    /**
     * Returns the earliest nonzero loss time and its space. For example, loss times 0, 500 and 300
     * take 500 from space 1, then 300 from space 2, giving {300, 2}. When all three are zero the
     * result is {0, 2}.
     */
    private long[] getLossTimeAndSpace()
    {
        long time = spaces[0].lossTime;
        int pnSpace = 0;
        PacketSpace space = spaces[1];

        if (time == 0 || (space.lossTime != 0 && space.lossTime < time))
        {
            time = space.lossTime;
            pnSpace = 1;
        }
        space = spaces[2];

        if (time == 0 || (space.lossTime != 0 && space.lossTime < time))
        {
            time = space.lossTime;
            pnSpace = 2;
        }

        return new long[] {time, pnSpace};
    }

    private long[] getPtoTimeAndSpace()
    {
        PacketSpace initSpace = spaces[0];
        PacketSpace hsSpace = spaces[1];
        PacketSpace appSpace = spaces[2];

        // The base probe period is shifted left by ptoCount; for example, a period of 200 with
        // ptoCount 1 gives 400.
        long timeout = rttStats.getPtoPeriod(0) * (1 << ptoCount);

        // With nothing in flight, the deadline counts from now instead of from the last send.
        if (hasInFlightPackets() == false)
        {
            if (this.connection.isAddressValidated())
            {
                throw new AssertionFailure("BUG: peerCompletedAddressValidation");
            }

            if (hasPendingHandshake())
            {
                return new long[] {System.currentTimeMillis() + timeout, 1};
            } else {
                return new long[] {System.currentTimeMillis() + timeout, 0};
            }
        }

        int pnSpace = 0; // init space
        long pto = 0;
        long pto_tmp = 0;

        if (initSpace.hasInFlight())
        {
            pto_tmp = initSpace.lastAckElicitingTime + timeout;
            
            // pto starts at 0, so the first space with packets in flight sets it, and later spaces
            // replace it only with an earlier positive deadline.
            if (pto == 0 || (pto_tmp > 0 && pto_tmp < pto))
            {
                pto = pto_tmp;
                pnSpace = 0;                                
            }
        }

        if (hsSpace.hasInFlight())
        {
            pto_tmp = hsSpace.lastAckElicitingTime + timeout;
            
            if (pto == 0 || (pto_tmp > 0 && pto_tmp < pto))
            {
                pto = pto_tmp;
                pnSpace = 1;                                
            }
        }

        // The application space counts only after handshake confirmation, and it adds the peer's
        // max ack delay scaled by the same backoff: a last send at 1000, timeout 400 and
        // maxAckDelay 25 with ptoCount 1 give 1000 + 400 + 50 = 1450.
        if (this.connection.isHandshakeConfirmed() && appSpace.hasInFlight())
        {
            pto_tmp = appSpace.lastAckElicitingTime + timeout + this.connection.getPeerParameters().maxAckDelay * (1 << ptoCount);
            
            if (pto == 0 || (pto_tmp > 0 && pto_tmp < pto))
            {
                pto = pto_tmp;
                pnSpace = 2;                                
            }
        }

        // If no space qualifies, for example when only application packets are in flight before
        // confirmation, the result is {0, 0}, which leaves lossDetectionTimer at 0.
        return new long[] {pto, pnSpace};
    }

    private boolean hasPendingHandshake()
    {
        // Handshake keys in either direction mean the handshake space is still in use.
        return this.connection.getHandshake().getHandshakeWriteKeys() != null ||
               this.connection.getHandshake().getHandshakeReadKeys() != null;
    }

    public boolean hasInFlightPackets()
    {
        return spaces[0].hasInFlight() ||
               spaces[1].hasInFlight() ||
               spaces[2].hasInFlight();
    }

    public Vector getAppPackets(long appLimit)
    {
        // appLimit is passed straight to the application space.
        return spaces[2].collectPackets(appLimit);
    }

    public void log(String message) {        
        this.connection.log("[Send Manager] " + message);
    }    
}
