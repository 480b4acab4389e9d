/*
 * An IOException wrapping a cause, or a message ending in its code, as "text (5)".
 */
package MelriRo;

import java.io.IOException;

class AttachmentException extends IOException
{
  public AttachmentException(Exception cause)
  {
    super(cause);
  }

  public AttachmentException(int code, String message)
  {
    super(message + " (" + code + ")");
  }
}
