package MelriRo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * OpenPGP packet base (RFC 4880 section 4): a header with the tag and body length, and a body
 * written by writeBody and parsed by readBody. A packet is read whole, lazily (parsed from its
 * source on first use, unless modified before) or streamed: then the variable part of the body
 * goes through chunk (readChunk/writeChunk) in pieces, with partial body lengths on the wire.
 */
public abstract class Packet {

    protected byte[] chunk = new byte[131072];
    protected int chunkPos;
    protected int chunkLen;
    protected PacketDump dump;

    private int tag;
    private boolean modified;
    private boolean parsed = true;
    private boolean lazy;
    private boolean streamed;
    private int bodyLength = -1;

    // Where the body is read from, what is left of its current part and whether more parts follow,
    // or whether it runs to the end of the source (an old-format indeterminate length).
    private InputStream source;
    private long remaining;
    private boolean partial;
    private boolean indeterminate;

    // Where a streamed body is written and its pending part (2^13 bytes).
    private OutputStream target;
    private byte[] part = new byte[8192];
    private int partLen;

    public abstract int getTypeId();

    protected abstract void readBody() throws PacketException;

    protected abstract void writeBody(DataBuffer out) throws PacketException;

    protected abstract void readChunk();

    protected abstract void writeChunk();

    protected abstract void closeOutput();

    protected void setTag(int tag) {
        this.tag = tag;
    }

    protected void markModified() {
        modified = true;
    }

    protected boolean isLazyLoaded() {
        return lazy;
    }

    protected boolean isStreamed() {
        return streamed;
    }

    protected int getBodyLength() {
        return bodyLength;
    }

    protected void ensureParsed() {
        if (!parsed && !modified) {
            parsed = true;
            readBody();
        }
    }

    /**
     * Reads the packet from in; a lazy packet keeps in and parses its body on first use.
     */
    public void read(InputStream in, boolean lazy) throws IOException {
        readHeader(in);
        this.lazy = lazy;
        if (!lazy) {
            ensureParsed();
        }
    }

    /**
     * Reads the header and the fixed part of a streamed packet; readData returns the rest.
     */
    public void readStreamed(InputStream in) throws IOException {
        readHeader(in);
        streamed = true;
        ensureParsed();
        chunkPos = 0;
        chunkLen = 0;
    }

    public int readData(byte[] b, int off, int len) {
        if (chunkPos == chunkLen) {
            readChunk();
            if (chunkLen == 0) {
                return -1;
            }
        }
        int n = Math.min(len, chunkLen - chunkPos);
        System.arraycopy(chunk, chunkPos, b, off, n);
        chunkPos += n;
        return n;
    }

    public void write(OutputStream out) throws IOException {
        ensureParsed();
        DataBuffer body = new DataBuffer();
        writeBody(body);
        out.write(0xC0 | tag);
        writeLength(out, body.length());
        body.writeTo(out);
    }

    /**
     * Writes the header and the fixed part of a streamed packet; writeData and finish write the rest.
     */
    public void writeStreamed(OutputStream out) throws IOException {
        streamed = true;
        target = out;
        out.write(0xC0 | tag);
        DataBuffer head = new DataBuffer();
        writeBody(head);
        writeRaw(head.getBytes(), 0, head.length());
    }

    public void writeData(byte[] data, int off, int len) {
        while (len > 0) {
            int n = Math.min(len, chunk.length - chunkLen);
            System.arraycopy(data, off, chunk, chunkLen, n);
            chunkLen += n;
            off += n;
            len -= n;
            if (chunkLen == chunk.length) {
                writeChunk();
            }
        }
    }

    public void finish() {
        writeChunk();
        closeOutput();
    }

    @Override
    public String toString() {
        dump = new PacketDump();
        dump.append("Packet Tag: ");
        dump.append(tag);
        return dump.toText();
    }

    protected int readInt(int size) {
        byte[] b = new byte[1];
        int value = 0;
        for (int n = 0; n < size; n++) {
            try {
                if (readRaw(b, 0, 1) < 0) {
                    throw new PacketException(129, PacketFormat.errorMessage(129));
                }
            } catch (IOException e) {
                throw new PacketException(e, 129, PacketFormat.errorMessage(129));
            }
            value = (value << 8) | (b[0] & 0xFF);
        }
        return value;
    }

    /**
     * Reads len bytes of the body into out; -1 reads the rest, which a streamed packet leaves to readData.
     */
    protected void readBytes(DataBuffer out, int len) {
        if (len < 0 && streamed) {
            return;
        }
        byte[] b = new byte[8192];
        try {
            int n;
            while (len != 0 && (n = readRaw(b, 0, len < 0 ? b.length : Math.min(len, b.length))) > 0) {
                out.append(b, n);
                len = len < 0 ? len : len - n;
            }
        } catch (IOException e) {
            throw new PacketException(e, 129, PacketFormat.errorMessage(129));
        }
        if (len > 0) {
            throw new PacketException(129, PacketFormat.errorMessage(129));
        }
    }

    protected void writeInt(DataBuffer out, long value, int size) {
        for (int n = size - 1; n >= 0; n--) {
            out.write((int) (value >> (8 * n)));
        }
    }

    private void readHeader(InputStream in) throws IOException {
        source = in;
        modified = false;
        parsed = false;
        int ctb = in.read();
        if (ctb < 0x80) {
            throw new PacketException(128, PacketFormat.errorMessage(128));
        }
        indeterminate = ctb < 0xC0 && (ctb & 3) == 3;
        if (ctb >= 0xC0) {
            nextPart();
        } else {
            // An old-format header: the tag in bits 5-2, then a length of 1, 2 or 4 bytes (length type 0, 1 or 2).
            partial = false;
            remaining = indeterminate ? Long.MAX_VALUE : readNumber(1 << (ctb & 3));
            ctb = ctb >> 2 & 0xF;
        }
        if ((ctb & 0x3F) != tag) {
            throw new PacketException(130, PacketFormat.errorMessage(130));
        }
        bodyLength = partial || indeterminate ? -1 : (int) remaining;
    }

    // A new-format length: of the whole body, or of one part of it (224-254).
    private void nextPart() throws IOException {
        int c = (int) readNumber(1);
        partial = c >= 224 && c < 255;
        if (c < 192) {
            remaining = c;
        } else if (c < 224) {
            remaining = ((c - 192) << 8) + readNumber(1) + 192;
        } else if (c == 255) {
            remaining = readNumber(4);
        } else {
            remaining = 1 << (c & 0x1F);
        }
    }

    private long readNumber(int size) throws IOException {
        long value = 0;
        for (int n = 0; n < size; n++) {
            int b = source.read();
            if (b < 0) {
                throw new PacketException(129, PacketFormat.errorMessage(129));
            }
            value = (value << 8) | b;
        }
        return value;
    }

    private static void writeLength(OutputStream out, int len) throws IOException {
        if (len < 192) {
            out.write(len);
        } else if (len < 8384) {
            out.write(((len - 192) >> 8) + 192);
            out.write(len - 192);
        } else {
            out.write(255);
            for (int n = 24; n >= 0; n -= 8) {
                out.write(len >> n);
            }
        }
    }

    int readRaw(byte[] b, int off, int len) throws IOException {
        while (remaining == 0 && partial) {
            nextPart();
        }
        if (remaining == 0) {
            return -1;
        }
        int n = source.read(b, off, (int) Math.min(len, remaining));
        if (n < 0 && indeterminate) {
            return -1;
        }
        if (n < 0) {
            throw new PacketException(129, PacketFormat.errorMessage(129));
        }
        remaining -= n;
        return n;
    }

    void writeRaw(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = Math.min(len, part.length - partLen);
            System.arraycopy(b, off, part, partLen, n);
            partLen += n;
            off += n;
            len -= n;
            if (partLen == part.length) {
                // Partial body length 2^13.
                target.write(0xE0 | 13);
                target.write(part);
                partLen = 0;
            }
        }
    }

    void closeRaw() throws IOException {
        writeLength(target, partLen);
        target.write(part, 0, partLen);
        target.flush();
    }
}
