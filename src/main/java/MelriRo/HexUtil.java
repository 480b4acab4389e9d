package MelriRo;

class HexUtil {

    /**
     * Lower-case hex digits of value, zero-padded to the given number of bytes.
     */
    public static String toHex(long value, int bytes) {
        return String.format("%0" + (bytes * 2) + "x", value);
    }
}
