package MelriRo;

/**
 * Base of the MIME entities.
 */
public abstract class MimeEntity
{
  protected static final byte[] CRLF = ByteConstants.CRLF;

  // header blocks may also end with a bare LF LF
  protected static final boolean HEADER_OPTION = true;
}
