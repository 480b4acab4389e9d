package MelriRo;

import java.io.IOException;

class AttachmentParser
{
  // the content after the headers goes into the attachment and is appended to buffer
  public static void readContent(MimeAttachment attachment, HeaderReader in, TextBuffer buffer)
    throws IOException
  {
    byte[] b = in.readAllBytes();
    attachment.writeBytes(b, 0, b.length);
    buffer.append(b);
  }
}
