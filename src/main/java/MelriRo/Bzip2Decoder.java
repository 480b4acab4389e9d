/*
 * Wraps a stream in commons-compress bzip2 decompression.
 */
package MelriRo;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * Opens bzip2 decompression (commons-compress).
 */
public class Bzip2Decoder {

    public InputStream open(InputStream in, boolean concatenated) throws IOException {
        // With concatenated true, reading continues into bzip2 streams that follow the first one.
        return new BZip2CompressorInputStream(in, concatenated);
    }
}
