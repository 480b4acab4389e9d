package MelriRo;

/**
 * Base of the long header messages (RFC 9000 17.2): the first byte, the version and
 * the destination and source connection IDs, then the body the subclass writes.
 */
abstract class MessageBase {

    int firstByte;

    long version;

    byte[] destConnId;

    byte[] srcConnId;

    // size of the message as last written or read
    int bodySize;

    public abstract void writeBody(MessageBuffer buf, ProtocolConfig config);

    public abstract void readBody(MessageBuffer buf, ProtocolConfig config);

    protected void writeHeader(MessageBuffer buf) {
        buf.writeByte(firstByte);
        buf.writeUInt32(version);
        buf.writeByte(destConnId.length);
        buf.writeBytes(destConnId);
        buf.writeByte(srcConnId.length);
        buf.writeBytes(srcConnId);
    }

    protected void readHeader(MessageBuffer buf) {
        firstByte = buf.readByte();
        version = buf.readInt32() & 0xFFFFFFFFL;
        destConnId = buf.readBytes(buf.readByte());
        srcConnId = buf.readBytes(buf.readByte());
    }

    protected void appendHeader(StringBuilder sb) {
        sb.append("Version: ").append(HexUtil.toHex(version, 4));
        appendConnId(sb, ", DCID: ", destConnId);
        appendConnId(sb, ", SCID: ", srcConnId);
    }

    private void appendConnId(StringBuilder sb, String name, byte[] connId) {
        sb.append(name);
        for (byte b : connId) {
            sb.append(HexUtil.toHex(b & 0xFF, 1));
        }
    }
}
