package MelriRo;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Inflates raw deflate data (RFC 1951), the OpenPGP ZIP algorithm.
 */
public class DeflateInputStream extends InflaterInputStream {

    public DeflateInputStream(InputStream in) {
        super(in, new Inflater(true));
    }
}
