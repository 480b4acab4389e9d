package MelriRo;

/**
 * The TLS handshake of a connection as the send manager sees it.
 */
interface QuicHandshake {
    /** A packet was sent in pnSpace; largestSent is the space's largest packet number. */
    void updateSent(int pnSpace, boolean ackEliciting, long largestSent);

    /** Handshake keys, null once discarded. */
    byte[] getHandshakeWriteKeys();

    byte[] getHandshakeReadKeys();
}
