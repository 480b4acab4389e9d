package MelriRo;

/**
 * A sent packet kept until it is acknowledged or lost.
 */
class OutgoingPacket {
    long packetNumber;
    int size;
    boolean ackEliciting;
    long timeSent;

    public OutgoingPacket(long packetNumber, int size, boolean ackEliciting)
    {
        this.packetNumber = packetNumber;
        this.size = size;
        this.ackEliciting = ackEliciting;
    }
}
