/*
 * Packet carrying a one-byte compression algorithm code followed by a data body, compressed with
 * deflate, zlib or bzip2, or stored raw. It works in two modes. In buffered mode, compress, append
 * and decompressTo work on the in-memory DataBuffer. In streamed mode, the base class drives
 * readChunk, writeChunk and closeOutput, and data flows through chunk streams wrapped in the
 * matching codec. Getters call ensureParsed first, so a lazily loaded body is read before use.
 */
package MelriRo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompressedData extends Packet {

    private final static int ALGORITHM_NONE = 0;

    private final static int ALGORITHM_ZIP = 1;

    private final static int ALGORITHM_ZLIB = 2;

    private final static int ALGORITHM_BZIP2 = 3;

    /**
     * Defaults to ALGORITHM_ZIP. It must be set before the first compress, readChunk or writeChunk
     * call, since those choose the codec from it.
     */
    private byte algorithm;

    /**
     * Codec level, default 4; changing it does not mark the packet modified.
     */
    private int level;

    private DataBuffer buffer = new DataBuffer();

    /**
     * Built on the first readChunk and reused for every later chunk, so codec state carries over
     * between chunks.
     */
    InputStream inputStream;

    /**
     * Built on the first writeChunk; closeOutput closes it to finish the compressed stream.
     */
    OutputStream outputStream;

    public CompressedData() {
        super();
        setTag(8);
        algorithm = ALGORITHM_ZIP;
        level = 4;
        inputStream = null;
        outputStream = null;
    }

    public byte getAlgorithm() {
        ensureParsed();
        return algorithm;
    }

    public void setAlgorithm(byte algorithm) {
        if (this.algorithm != algorithm) {
            this.algorithm = algorithm;
            markModified();
        }
    }

    public byte[] getData() {
        ensureParsed();
        return buffer.getBytes();
    }

    public int getLength() {
        ensureParsed();
        return buffer.length();
    }

    /**
     * Adds to the existing buffer rather than replacing it, and marks the packet modified.
     */
    public void append(byte[] data, int size) {
        buffer.put(data, size);
        markModified();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getTypeId() {
        return 1;
    }

    public void decompressTo(DataBuffer out) {
        byte[] data = getData();
        InputStream in = new ByteArrayInputStream(data);

        try {
            // ALGORITHM_NONE and unknown codes match no case, so the raw bytes are copied through
            // unchanged.
            switch (getAlgorithm()) {
            case ALGORITHM_ZIP:
                in = new DeflateInputStream(in);
                break;
            case ALGORITHM_ZLIB:
                in = new ZlibInputStream(in);
                break;
            case ALGORITHM_BZIP2:
                in = new Bzip2InputStream(in, new Bzip2Decoder(), 4096, 0, false);
                break;
            }

            byte[] buffer = new byte[65536];
            int bytesRead = 0;
            // Copies 64 KB at a time until read returns 0 or -1 at end of stream.
            while ((bytesRead = in.read(buffer, 0, buffer.length)) > 0) {
                out.append(buffer, bytesRead);
            }

            in.close();
        } catch (IOException e) {
            throw new PacketException(e, 132, "Decompress data failed.");
        }
    }

    public void compress(byte[] data, int length) {
        // Null data or a non-positive length leaves the packet untouched.
        if (data == null || length <= 0) {
            return;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        OutputStream out = null;

        try {
            switch (getAlgorithm()) {
            case ALGORITHM_ZIP:
                out = new DeflateOutputStream(outputStream);
                ((DeflateOutputStream) out).setLevel(level);
                break;
            case ALGORITHM_ZLIB:
                out = new ZlibOutputStream(outputStream);
                ((ZlibOutputStream) out).setLevel(level);
                break;
            case ALGORITHM_BZIP2:
                out = new Bzip2OutputStream(outputStream, level, null);
                break;
            // ALGORITHM_NONE and any unknown code store the bytes uncompressed.
            default:
                append(data, length);
                return;
            }

            out.write(data, 0, length);
            // Closing before toByteArray flushes the codec's final block into outputStream.
            out.close();

            byte[] buffer = outputStream.toByteArray();
            // The compressed bytes are appended after anything already in the buffer.
            append(buffer, buffer.length);
        } catch (IOException e) {
            throw new PacketException(e, 133, "Decompress data failed.");
        }

    }

    /**
     * Base class overrides
     */

    @Override
    protected void readChunk() {
        try {
            if (inputStream == null) {
                ChunkInputStream dataChunkInputStream = new ChunkInputStream(this);

                switch (getAlgorithm()) {
                case ALGORITHM_NONE:
                    inputStream = dataChunkInputStream;
                    break;
                case ALGORITHM_ZIP:
                    inputStream = new DeflateInputStream(dataChunkInputStream);
                    break;
                case ALGORITHM_ZLIB:
                    inputStream = new ZlibInputStream(dataChunkInputStream);
                    break;
                case ALGORITHM_BZIP2:
                    inputStream = new Bzip2InputStream(dataChunkInputStream, new Bzip2Decoder(),
                            4096, 0, false);
                    break;
                default:
                    throw new PacketException(132, "Unsupported compression algorithm.");
                }
            }

            chunkPos = 0;
            chunkLen = 0;

            // Reads up to 131072 bytes of decoded data into the base chunk. chunkLen stays 0 at
            // end of stream, which is how the end is signalled.
            int bytesRead = inputStream.read(chunk, 0, 131072);

            if (bytesRead > 0) {
                chunkLen = bytesRead;
            } else if (bytesRead < 0) {
                inputStream.close();
            }
        } catch (IOException e) {
            throw new PacketException(e, 132, "Decompress data failed.");
        }
    }

    @Override
    protected void writeChunk() {
        try {
            if (outputStream == null) {
                ChunkOutputStream dataChunkOutputStream = new ChunkOutputStream(this);

                switch (getAlgorithm()) {
                case ALGORITHM_NONE:
                    outputStream = dataChunkOutputStream;
                    break;
                case ALGORITHM_ZIP:
                    outputStream = new DeflateOutputStream(dataChunkOutputStream);
                    ((DeflateOutputStream) outputStream).setLevel(level);
                    break;
                case ALGORITHM_ZLIB:
                    outputStream = new ZlibOutputStream(dataChunkOutputStream);
                    ((ZlibOutputStream) outputStream).setLevel(level);
                    break;
                case ALGORITHM_BZIP2:
                    outputStream = new Bzip2OutputStream(dataChunkOutputStream, level, null);
                    break;
                default:
                    throw new PacketException(133, "Unsupported compression algorithm.");
                }
            }

            // Pushes the bytes the base class placed in chunk through the codec, then empties the
            // chunk for the next fill.
            outputStream.write(chunk, 0, chunkLen);
            chunkLen = 0; // Reset chunk
        } catch (IOException e) {
            throw new PacketException(e, 133, "Decompress data failed.");
        }
    }

    @Override
    protected void closeOutput() {
        try {
            // Must follow the last writeChunk: closing the codec writes its trailing data into the
            // chunk stream.
            outputStream.close();
        } catch (IOException e) {
            throw new PacketException(e, 133, "Decompress data failed.");
        }
    }

    @Override
    protected void writeBody(DataBuffer out) throws PacketException {
        // The algorithm byte always comes first; a streamed packet writes only this byte here.
        writeInt(out, algorithm, 1);

        if (!isStreamed()) {
            // A buffered packet with no data is rejected with error 131.
            if (buffer.length() <= 0) {
                throw new PacketException(131, PacketFormat.errorMessage(131));
            }

            out.append(buffer.getBytes(), buffer.length());
        }
    }

    @Override
    protected void readBody() throws PacketException {
        algorithm = (byte) readInt(1);

        // Cleared first so that a re-read does not append to old data.
        buffer.clear();

        readBytes(buffer, -1);
    }

    @Override
    public String toString() {
        super.toString();

        dump.append("\r\n\t");

        dump.append("Compression Algorithm: ");
        dump.append(PacketFormat.compressionName(getAlgorithm()));

        dump.append("\r\n\t");

        dump.append("Compressed Data: ");

        // Prints a hex dump only when the bytes are in memory; lazy or streamed bodies print a
        // placeholder, with the body length added when lazy.
        if (!isLazyLoaded() && !isStreamed()) {
            // Raw data in buffer
            PacketFormat.appendHex(getData(), getLength(), dump);
        } else {
            dump.append("[Dynamic Data]");
            if (isLazyLoaded()) {
                dump.append(", len = ");
                dump.append(getBodyLength());
            }
        }

        return dump.toText();
    }

}
