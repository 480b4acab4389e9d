package MelriRo;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Big-endian buffer a message is written to or read from.
 */
class MessageBuffer {

    private ByteBuffer buf;

    /**
     * Creates an empty buffer to write up to capacity bytes.
     */
    public MessageBuffer(int capacity) {
        buf = ByteBuffer.allocate(capacity);
    }

    /**
     * Creates a buffer to read the given bytes.
     */
    public MessageBuffer(byte[] data) {
        buf = ByteBuffer.wrap(data);
    }

    /**
     * The bytes written so far.
     */
    public byte[] toArray() {
        return Arrays.copyOf(buf.array(), buf.position());
    }

    public int position() {
        return buf.position();
    }

    public int remaining() {
        return buf.remaining();
    }

    public void writeByte(int value) {
        buf.put((byte) value);
    }

    public int readByte() {
        return buf.get() & 0xFF;
    }

    public void writeBytes(byte[] data) {
        buf.put(data);
    }

    public byte[] readBytes(int length) {
        byte[] data = new byte[length];
        buf.get(data);
        return data;
    }

    public void writeUInt32(long value) {
        buf.putInt((int) value);
    }

    public int readInt32() {
        return buf.getInt();
    }
}
