package MelriRo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The raw body of a packet being written in partial-length parts; close() writes the last part.
 */
public class ChunkOutputStream extends OutputStream {

    private final Packet packet;

    public ChunkOutputStream(Packet packet) {
        this.packet = packet;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        packet.writeRaw(b, off, len);
    }

    @Override
    public void close() throws IOException {
        packet.closeRaw();
    }
}
