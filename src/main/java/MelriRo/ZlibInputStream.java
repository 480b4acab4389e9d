package MelriRo;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Inflates zlib data (RFC 1950), the OpenPGP ZLIB algorithm.
 */
public class ZlibInputStream extends InflaterInputStream {

    public ZlibInputStream(InputStream in) {
        super(in);
    }
}
