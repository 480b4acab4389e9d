/*
 * Turns OpenPGP compression algorithm ids and this package's packet error codes into text, and
 * appends bytes to a dump as uppercase hex.
 */
package MelriRo;

import java.util.HexFormat;

/**
 * Names and messages of OpenPGP packets (RFC 4880).
 */
public class PacketFormat {

    public static String compressionName(byte algorithm) {
        switch (algorithm) {
        case 0:
            return "Uncompressed";
        case 1:
            return "ZIP";
        case 2:
            return "ZLIB";
        case 3:
            return "BZip2";
        default:
            return "Unknown (" + algorithm + ")";
        }
    }

    /**
     * Codes 128 to 131 have fixed messages; any other code, such as 200, yields "Packet error
     * 200.".
     */
    public static String errorMessage(int code) {
        switch (code) {
        case 128:
            return "Invalid packet header.";
        case 129:
            return "Unexpected end of packet.";
        case 130:
            return "Unexpected packet tag.";
        case 131:
            return "Packet has no data.";
        default:
            return "Packet error " + code + ".";
        }
    }

    /**
     * Only the first len bytes are formatted, two characters per byte.
     */
    public static void appendHex(byte[] data, int len, PacketDump dump) {
        dump.append(HexFormat.of().withUpperCase().formatHex(data, 0, len));
    }
}
