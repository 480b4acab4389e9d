package MelriRo;

/**
 * RTT estimate of a connection in milliseconds (RFC 9002 5).
 */
class RttStats {
    static final long INITIAL_RTT = 333;
    static final long GRANULARITY = 1;

    long latestRtt = 0;
    long smoothedRtt = INITIAL_RTT;
    long rttVar = INITIAL_RTT / 2;
    long minRtt = 0;
    private boolean hasSample = false;

    /**
     * Takes an RTT sample; ackDelay is the peer's delay already limited to its max_ack_delay.
     */
    public void update(long latestRtt, long ackDelay)
    {
        this.latestRtt = latestRtt;
        if (!hasSample)
        {
            hasSample = true;
            minRtt = latestRtt;
            smoothedRtt = latestRtt;
            rttVar = latestRtt / 2;
            return;
        }

        minRtt = Math.min(minRtt, latestRtt);
        long adjustedRtt = latestRtt;
        if (latestRtt >= minRtt + ackDelay)
        {
            adjustedRtt = latestRtt - ackDelay;
        }
        rttVar = (3 * rttVar + Math.abs(smoothedRtt - adjustedRtt)) / 4;
        smoothedRtt = (7 * smoothedRtt + adjustedRtt) / 8;
    }

    /**
     * PTO period: smoothed_rtt + max(4 * rttvar, kGranularity) + maxAckDelay.
     */
    public long getPtoPeriod(int maxAckDelay)
    {
        return smoothedRtt + Math.max(4 * rttVar, GRANULARITY) + maxAckDelay;
    }
}
