/*
 * Collects text pieces, including numbers, in order and returns them joined as one string.
 */
package MelriRo;

/**
 * The text a packet's toString() builds.
 */
public class PacketDump {

    private final StringBuilder text = new StringBuilder();

    public void append(String s) {
        text.append(s);
    }

    public void append(long n) {
        text.append(n);
    }

    public String toText() {
        return text.toString();
    }
}
