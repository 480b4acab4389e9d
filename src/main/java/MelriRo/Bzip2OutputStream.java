package MelriRo;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * Compresses to bzip2 (commons-compress); the level 1-9 is the block size in 100k units.
 * The third argument of the original encoder has no counterpart in commons-compress.
 */
public class Bzip2OutputStream extends BZip2CompressorOutputStream {

    public Bzip2OutputStream(OutputStream out, int level, Object unused) throws IOException {
        super(out, Math.max(1, Math.min(9, level)));
    }
}
