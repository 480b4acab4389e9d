/*
 * Exercises CompressedData for algorithm numbers 0 to 3 in two ways: as one buffered packet and as
 * a stream written and read in chunks. It also checks that the default algorithm's body is raw
 * deflate, that a packet produced by another tool parses, and which PacketException codes bad
 * input raises. Whole-packet use is compress then write, and read then decompressTo. Streamed use
 * is writeStreamed, writeData per chunk and finish, then readStreamed and readData until it
 * returns 0 or less.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.zip.Inflater;

import org.junit.Test;

public class CompressedDataTest {

    /**
     * Fills 200000 bytes from the 15 characters of a phrase, picked by (i*7 + i/13) % 15; for
     * example i = 13 gives (91 + 1) % 15 = 2. The data repeats enough to compress but is not one
     * short cycle.
     */
    private static byte[] sample() {
        byte[] data = new byte[200000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) "OpenPGP packet ".charAt((i * 7 + i / 13) % 15);
        }
        return data;
    }

    @Test
    public void compressWriteReadEachAlgorithm() throws Exception {
        byte[] data = sample();
        for (byte alg = 0; alg <= 3; alg++) {
            // whole packet
            CompressedData packet = new CompressedData();
            packet.setAlgorithm(alg);
            packet.compress(data, data.length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            packet.write(out);
            CompressedData read = new CompressedData();
            read.read(new ByteArrayInputStream(out.toByteArray()), alg == 2);
            assertEquals(alg, read.getAlgorithm());
            DataBuffer plain = new DataBuffer();
            read.decompressTo(plain);
            assertArrayEquals(data, plain.getBytes());

            // streamed in chunks, with partial body lengths
            CompressedData streamed = new CompressedData();
            streamed.setAlgorithm(alg);
            out.reset();
            streamed.writeStreamed(out);
            // 200000 bytes in chunks of 70000 gives three writes of 70000, 70000 and 60000, so the
            // last chunk is short.
            for (int off = 0; off < data.length; off += 70000) {
                streamed.writeData(data, off, Math.min(70000, data.length - off));
            }
            streamed.finish();
            CompressedData back = new CompressedData();
            back.readStreamed(new ByteArrayInputStream(out.toByteArray()));
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads in 4096-byte pieces until readData returns 0 or less, appending only the count
            // each call returns.
            for (int n; (n = back.readData(buf, 0, buf.length)) > 0;) {
                result.write(buf, 0, n);
            }
            assertArrayEquals(data, result.toByteArray());
        }
    }

    @Test
    public void zipBodyIsRawDeflateAndDumped() throws Exception {
        CompressedData packet = new CompressedData();
        // No algorithm is set, so this packet uses the default. Its body inflates with nowrap set,
        // meaning deflate data without a zlib header, and toString names the algorithm ZIP.
        packet.compress("hello hello".getBytes(), 11);
        Inflater inflater = new Inflater(true);
        inflater.setInput(packet.getData());
        byte[] out = new byte[32];
        assertEquals("hello hello", new String(out, 0, inflater.inflate(out)));
        assertTrue(packet.toString().contains("Compression Algorithm: ZIP"));

        // as gpg 2.2 writes it: an old-format header 0xA3 (tag 8, length up to the end)
        CompressedData gpg = new CompressedData();
        // The packet is read with false as its second argument, and only the tail of the
        // decompressed text is checked.
        gpg.read(new ByteArrayInputStream(HexFormat.of().parseHex("a3013b2d90c4902d9d179c919a9393af905e90ce0500")), false);
        DataBuffer plain = new DataBuffer();
        gpg.decompressTo(plain);
        assertTrue(new String(plain.getBytes()).endsWith("hello gpg\n"));
    }

    @Test
    public void packetErrors() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Writing a packet that was never given any data fails with code 131.
            new CompressedData().write(out);
            fail();
        } catch (PacketException e) {
            assertEquals(131, e.code);
        }
        CompressedData packet = new CompressedData();
        packet.compress(sample(), 1000);
        packet.write(out);
        byte[] bytes = out.toByteArray();
        // Dropping the last 5 bytes of a valid packet must fail with code 129, while a whole
        // packet whose header byte names another tag must fail with 130.
        assertPacketError(Arrays.copyOf(bytes, bytes.length - 5), 129);
        bytes[0] = (byte) 0xCB; // tag 11, literal data
        assertPacketError(bytes, 130);
    }

    private static void assertPacketError(byte[] bytes, int code) throws Exception {
        try {
            new CompressedData().read(new ByteArrayInputStream(bytes), false);
            fail();
        } catch (PacketException e) {
            assertEquals(code, e.code);
        }
    }
}
