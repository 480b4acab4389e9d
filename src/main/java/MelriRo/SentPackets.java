package MelriRo;

import java.util.TreeMap;
import java.util.Vector;

/**
 * Sent packets of one packet number space by packet number.
 */
class SentPackets extends TreeMap<Long, OutgoingPacket> {

    public Vector drainAll()
    {
        Vector packets = new Vector(values());
        clear();
        return packets;
    }
}
