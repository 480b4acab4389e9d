/*
 * Round-trips a version negotiation packet: it parses a fixed byte array, checks the size and
 * printed form, writes it back, and reparses the output.
 */
package MelriRo;

import static org.junit.Assert.*;

import org.junit.Test;

public class VersionNegotiateTest {

    @Test
    public void readWriteAndPrint() {
        // long header, version 0, DCID 0a0b0c0d, empty SCID, versions 1 and ff00001d
        byte[] wire = {(byte) 0xc5, 0, 0, 0, 0, 4, 10, 11, 12, 13, 0,
                0, 0, 0, 1, (byte) 0xff, 0, 0, 0x1d};
        ProtocolConfig config = new DefaultSettings();
        VersionNegotiate vn = new VersionNegotiate();
        vn.readBody(new MessageBuffer(wire), config);
        // bodySize counts every byte read, including the header.
        assertEquals(wire.length, vn.bodySize);
        assertEquals("[VERSION_NEG] Version: 00000000, DCID: 0a0b0c0d, SCID: , SupportedVers(00000001, ff00001d)",
                vn.toString());

        MessageBuffer out = new MessageBuffer(64);
        vn.writeBody(out, config);
        // Writing must reproduce the input byte for byte.
        assertArrayEquals(wire, out.toArray());

        VersionNegotiate back = new VersionNegotiate();
        back.readBody(new MessageBuffer(out.toArray()), config);
        // The reparsed copy must print the same as the original.
        assertEquals(vn.toString(), back.toString());
    }
}
