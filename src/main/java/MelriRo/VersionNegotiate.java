package MelriRo;

/**
 * Version negotiation message carrying the list of supported protocol
 * versions, each stored as a 4 byte value after the message header.
 */
class VersionNegotiate
        extends MessageBase {

    // Fields
    private long[] supportedVersions = null;

    // Methods

    /**
     * Creates an empty VersionNegotiate message.
     */
    public VersionNegotiate() {
    }

    @Override
    public void writeBody(MessageBuffer buf, ProtocolConfig config) {
        // let the parent write first
        this.writeHeader(buf);

        // write 4 bytes of protocol version
        for (int i = 0; i < supportedVersions.length; i++) {
            buf.writeUInt32(supportedVersions[i]);
        }

        // calculate body size
        this.bodySize = buf.position();
    }

    @Override
    public void readBody(MessageBuffer buf, ProtocolConfig config) {
        // read the message header
        readHeader(buf);

        // allocate the supported versions array, and read the elements
        supportedVersions = new long[buf.remaining() / 4];
        for (int i = 0; i < supportedVersions.length; i++) {
            supportedVersions[i] = buf.readInt32() & 0xFFFFFFFFL;
        }

        // calculate body size
        this.bodySize = buf.position();
    }

    @Override
    public java.lang.String toString() {
        java.lang.StringBuilder sb = new java.lang.StringBuilder();
        sb.append("[VERSION_NEG] ");
        this.appendHeader(sb);
        sb.append(", SupportedVers(");
        for (int i = 0; i < supportedVersions.length; i++) {
            sb.append((i > 0) ? ", " : "");
            sb.append(HexUtil.toHex(supportedVersions[i], 4));
        }
        sb.append(")");
        return sb.toString();
    }
}
