package MelriRo;

import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes raw deflate data (RFC 1951), the OpenPGP ZIP algorithm.
 */
public class DeflateOutputStream extends DeflaterOutputStream {

    public DeflateOutputStream(OutputStream out) {
        super(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
    }

    public void setLevel(int level) {
        def.setLevel(level);
    }
}
