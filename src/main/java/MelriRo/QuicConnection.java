package MelriRo;

import java.util.Vector;

/**
 * The connection a send manager works for; the library's caller hands it in.
 */
interface QuicConnection {
    RttStats getRttStats();

    QuicHandshake getHandshake();

    /** The peer's max_ack_delay and ack_delay_exponent, and the loss detection thresholds. */
    AckSettingsBase getPeerParameters();

    boolean isAddressValidated();

    boolean isHandshakeConfirmed();

    /** Lost OutgoingPackets, to be sent again. */
    void onPacketsLost(Vector lostPackets);

    /** Sends one or two probe packets in pnSpace; retransmit says whether they may carry data in flight. */
    void sendProbe(int pnSpace, boolean retransmit);

    boolean isLogging();

    void log(String message);
}
