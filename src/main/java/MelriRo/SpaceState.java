package MelriRo;

/**
 * What a packet number space holds at one moment; inFlight counts its unacknowledged ack-eliciting packets.
 */
record SpaceState(long largestSent, long largestAcked, int inFlight, long lossTime) {
}
