package MelriRo;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decompresses bzip2 data through a Bzip2Decoder. verbosity is libbzip2's trace level,
 * which commons-compress does not have.
 */
public class Bzip2InputStream extends FilterInputStream {

    public Bzip2InputStream(InputStream in, Bzip2Decoder decoder, int bufferSize, int verbosity, boolean concatenated) throws IOException {
        super(decoder.open(new BufferedInputStream(in, bufferSize), concatenated));
    }
}
