/*
 * A growable byte buffer over ByteArrayOutputStream. append and put both write the first len bytes
 * of data, getBytes returns a new array, and clear empties it for reuse.
 */
package MelriRo;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer.
 */
public class DataBuffer extends ByteArrayOutputStream {

    public void append(byte[] data, int len) {
        write(data, 0, len);
    }

    public void put(byte[] data, int len) {
        append(data, len);
    }

    public byte[] getBytes() {
        return toByteArray();
    }

    public int length() {
        // count is the inherited number of bytes written so far.
        return count;
    }

    public void clear() {
        reset();
    }
}
