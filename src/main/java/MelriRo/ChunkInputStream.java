package MelriRo;

import java.io.IOException;
import java.io.InputStream;

/**
 * The raw body of a packet being read, part after part.
 */
public class ChunkInputStream extends InputStream {

    private final Packet packet;

    public ChunkInputStream(Packet packet) {
        this.packet = packet;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return packet.readRaw(b, off, len);
    }
}
