package MelriRo;

import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes zlib data (RFC 1950), the OpenPGP ZLIB algorithm.
 */
public class ZlibOutputStream extends DeflaterOutputStream {

    public ZlibOutputStream(OutputStream out) {
        super(out, new Deflater());
    }

    public void setLevel(int level) {
        def.setLevel(level);
    }
}
