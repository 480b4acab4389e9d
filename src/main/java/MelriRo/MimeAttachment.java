/*
 * Holds one MIME attachment for the OASIS SOAP-with-attachments signing and encryption profile:
 * its header values, its content and the digests over it. Content moves between up to three spool
 * buffers. currentStream holds the decoded content, outputStream the transfer-encoded form (base64
 * or binary), and previousStream the bytes that were current before the last decryption. encodeTo
 * hashes the content, canonicalizing XML first and prefixing the MIME headers for the
 * complete-signature transform. decryptAndParse swaps in decrypted content and can re-read headers
 * from it, and closeAll disposes the spools and the source stream.
 */
package MelriRo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MimeAttachment extends MimeEntity
{
  private TextBuffer contentDescription = new TextBuffer();

  private TextBuffer contentDisposition = new TextBuffer();

  private TextBuffer contentId = new TextBuffer();

  private TextBuffer contentLocation = new TextBuffer();

  private TextBuffer contentType = new TextBuffer();

  private TextBuffer attachmentName = new TextBuffer();

  private TextBuffer attachmentFileName = new TextBuffer();

  private TextBuffer contentHeaders = new TextBuffer();
  /**
   * Body transfer encoding: 2 means base64 and any other value binary, in both flush methods and
   * in prepareTransferHeaders. It stays -1 until readFrom copies it from a part.
   */
  private int encodingMode = -1;
  private TextBuffer digestAlgorithm = new TextBuffer();
  private TextBuffer transformAlgorithm = new TextBuffer();

  private TextBuffer contentTransform = new TextBuffer();
  private boolean complete = false;
  private TextBuffer rawHeaders = new TextBuffer();
  private SpoolBuffer currentStream = null;
  private SpoolBuffer previousStream = null;
  private SpoolBuffer outputStream = null;
  private InputStream sourceStream = null;
  /**
   * When false, closeSourceStream leaves the source stream open.
   */
  private boolean closeSource = true;

  private OutputStream sinkStream = null;
  private boolean inlineFlag = false;
  private boolean bufferedFlag = true;
  private boolean signedFlag = false;
  private TextBuffer headerBuffer = new TextBuffer();
  /**
   * Cached transfer header block, built once by prepareTransferHeaders and cleared by setContentId
   * so the next build picks up the new Content-ID.
   */
  private TextBuffer pendingHeaders = new TextBuffer();

  private long streamLength = 0L;
  private InputStream decryptStream = null;
  private TextBuffer extraHeaders = new TextBuffer();
  private boolean initialized = false;
  /**
   * Chooses whether the name and filename parameters in Content-Disposition are quoted.
   */
  private boolean quoteNames = true;

  public MimeAttachment()
  {
    // setEncodingMode picks the signature transform URI; it writes transformAlgorithm, not
    // encodingMode.
    setEncodingMode(0);
    this.contentTransform.setValue("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Only");
    this.digestAlgorithm.setValue("sha256");
  }

  public void setRawHeaders(String buffer)
    throws IOException
  {
    // Runs once per object; later calls keep the first headers and spool.
    if (this.initialized) {
      return;
    }
    this.initialized = true;
    this.rawHeaders.setValue(buffer);
    if (this.headerBuffer.length() > 0) {
      this.currentStream = new SpoolBuffer(this.headerBuffer.toString());
      this.currentStream.write(this.rawHeaders.getValue());
    } else {
      this.currentStream = new SpoolBuffer(this.rawHeaders.getValue(), "");
    }
  }

  public void copyContentDescription(TextBuffer buffer)
  {
    buffer.append(this.contentDescription);
  }

  public void copyContentDisposition(TextBuffer buffer)
  {
    buffer.append(this.contentDisposition);
  }

  public void copyContentLocation(TextBuffer buffer)
  {
    buffer.append(this.contentLocation);
  }

  public void copyContentId(TextBuffer buffer)
  {
    buffer.append(this.contentId);
  }

  public void copyContentType(TextBuffer buffer)
  {
    buffer.append(this.contentType);
  }

  public void setContentId(String contentId)
  {
    this.contentId.setValue(contentId);
    this.pendingHeaders.clear();
  }

  public void writeBytes(byte[] b, int offset, int len)
    throws IOException
  {
    getOutputStream(false).getOutputStream().write(b, offset, len);
  }

  public boolean matchesContentId(String theCid)
  {
    // An empty id matches any attachment. Otherwise both ids get angle brackets unless one already
    // starts with <, and are compared ignoring case, so abc matches <ABC>.
    if (StringUtil.isEmpty(theCid)) {
      return true;
    }
    String myCid = this.contentId.getValue();
    if (!myCid.startsWith("<")) {
      myCid = "<" + myCid + ">";
    }
    if (!theCid.startsWith("<")) {
      theCid = "<" + theCid + ">";
    }

    return myCid.equalsIgnoreCase(theCid);
  }

  public void writeMimeHeaders(TextBuffer output)
  {
    // Header order and spelling matter because encodeTo hashes this block for the
    // complete-signature transform, so a change alters the digest. Each header is written only
    // when its value is non-empty, and each ends with CRLF.
    TextBuffer buffer = new TextBuffer();
    copyContentDescription(buffer);
    buffer.setValue(HeaderEncoder.encode(buffer.getValue()));
    if (buffer.length() > 0) {
      output.append("Content-Description: ");
      output.append(buffer.getBytes());
      output.append(CRLF);
    }
    buffer = new TextBuffer();
    copyContentDisposition(buffer);
    if (buffer.length() > 0) {
      output.append("Content-Disposition: ");
      output.append(buffer.getBytes());
      output.append(CRLF);
    }
    buffer = new TextBuffer();
    copyContentId(buffer);
    if (buffer.length() > 0) {
      // Brackets are added only when the id neither starts with < nor ends with >; an id with just
      // one of them is written unchanged.
      if ((!buffer.startsWith("<")) && (!buffer.endsWith(">")))
      {
        TextBuffer buffer2 = new TextBuffer();
        buffer2.append("<");
        buffer2.append(buffer.getValue());
        buffer2.append(">");
        buffer = buffer2;
      }
      output.append("Content-ID: ");
      output.append(buffer.getBytes());
      output.append(CRLF);
    }
    buffer = new TextBuffer();
    copyContentLocation(buffer);
    if (buffer.length() > 0) {
      buffer.setValue(HeaderEncoder.encode(buffer.getValue()));
      output.append("Content-Location: ");
      output.append(buffer.getBytes());
      output.append(CRLF);
    }
    buffer = new TextBuffer();
    copyContentType(buffer);
    if (buffer.length() > 0) {
      output.append("Content-Type: ");
      output.append(buffer.getBytes());
      output.append(CRLF);
    }
  }

  public boolean isComplete() {
    return this.complete;
  }

  public void setComplete(boolean complete)
  {
    this.complete = complete;
  }

  public void setDigestAlgorithm(String digestAlgo)
  {
    this.digestAlgorithm.setValue(digestAlgo);
  }

  public void setTransformAlgorithm(String xform)
  {
    this.transformAlgorithm.setValue(xform);
  }

  public String getTransformAlgorithm()
  {
    return this.transformAlgorithm.getValue();
  }

  public void setEncodingMode(int mode)
  {
    // Only mode 1 selects the complete-signature transform, which makes encodeTo hash the MIME
    // headers too; 0 and every other value select the content-only transform.
    switch (mode)
    {
    case 0:
      this.transformAlgorithm.setValue("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Signature-Transform");

      break;
    case 1:
      this.transformAlgorithm.setValue("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Complete-Signature-Transform");

      break;
    default:
      this.transformAlgorithm.setValue("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Signature-Transform");
    }
  }

  public void setContentTransform(String xform)
  {
    this.contentTransform.setValue(xform);
  }

  public InputStream getDecodedStream(boolean flush, SpoolBuffer buffer, ByteOutput digest, boolean digestFlag)
    throws IOException
  {
    // getOutputBuffer creates the current spool if needed, so the emptiness check never sees null.
    // When flushing, an empty spool is first filled from the source stream.
    SpoolBuffer stream = getOutputBuffer();
    if ((flush) && (getSourceStream() != null) && 
      (this.currentStream.isEmpty())) {
      loadSourceStream();
    }

    InputStream is = stream.getInputStream();

    stream.rewind();
    // XML content is read whole into digest, which keeps the original bytes, and then replaced by
    // its exclusive canonical form. With digestFlag the canonical bytes go into the caller's
    // buffer; otherwise they are written into the current spool. Other content types come back as
    // stored.
    if (isXmlContentType(this.contentType.getValue())) {
      AttachmentSecurity.readInto(is, digest);

      String transformed = AttachmentSecurity.canonicalize(digest.getContent(), "", "http://www.w3.org/2001/10/xml-exc-c14n#", "");

      if (digestFlag) {
        stream.rewind();
        buffer.write(StringUtil.toBytes(transformed));
        buffer.rewind();
        is = buffer.getInputStream();
      } else {
        stream.write(StringUtil.toBytes(transformed));
        stream.rewind();
        is = stream.getInputStream();
      }
    }
    else if (this.contentType.equals("text/plain"))
    {
    }
    return is;
  }

  public boolean encodeTo(TextBuffer buffer, boolean signatureBytes, TextBuffer output2, boolean digestFlag)
    throws IOException
  {
    if (signatureBytes) {
      // Signing needs the transfer headers built first; the same flag makes getDecodedStream load
      // the source stream.
      prepareTransferHeaders();
    }
    SpoolBuffer stream = new SpoolBuffer(this.rawHeaders.getValue(), "");

    ByteOutput digest = new ByteOutput();

    InputStream is = getDecodedStream(signatureBytes, stream, digest, digestFlag);

    HashFunction messageDigest = null;
    HashFunction sigDigest = null;
    try
    {
      messageDigest = HashFactory.getInstance(this.digestAlgorithm.getValue());

      // A second hash is kept only when the XML path read bytes into digest. It covers those
      // pre-canonical bytes, so the caller gets a canonical hash in buffer and a raw one in
      // output2.
      if (digest.size() > 0) {
        sigDigest = HashFactory.getInstance(this.digestAlgorithm.getValue());
      }
      // For the complete-signature transform, both hashes start with the MIME header block plus
      // one CRLF.
      if (this.transformAlgorithm.equals("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Complete-Signature-Transform"))
      {
        TextBuffer buffer2 = new TextBuffer();
        writeMimeHeaders(buffer2);
        messageDigest.update(buffer2.getBytes());
        messageDigest.update(ByteConstants.CRLF);
        if (sigDigest != null) {
          sigDigest.update(buffer2.getBytes());
          sigDigest.update(ByteConstants.CRLF);
        }
      }
    } catch (HashException e) {
      // A HashException from creating or updating a hash returns false before buffer is touched.
      return false;
    }
    try {
      messageDigest.update(is);

      if (sigDigest != null)
        sigDigest.update(digest.toByteArray());
    }
    catch (Exception e)
    {
      // A failure while reading the content also returns false, leaving buffer and output2
      // unchanged.
      return false; }

    buffer.setValue(HashFactory.finish(messageDigest));

    if ((sigDigest != null) && (output2 != null)) {
      output2.setValue(HashFactory.finish(sigDigest));
    }
    return true;
  }

  public void readFrom(MimePart part) {
    this.contentType.setValue(part.getContentType());
    this.contentId.setValue(part.getContentId());
    this.contentDisposition.setValue(part.getDisposition());

    // Header names match case-sensitively, and a later header of the same name overwrites an
    // earlier one.
    for (int i = 0; i < part.getHeaders().size(); i++) {
      HeaderField header = part.getHeaders().get(i);
      if (header.getName().equals("Content-Location")) {
        this.contentLocation.setValue(header.getValue());
      }
      else if (header.getName().equals("Content-Description")) {
        this.contentDescription.setValue(header.getValue());
      }
    }

    this.contentHeaders.setValue(part.getContentHeaders());
    this.encodingMode = part.getEncoding();
    this.attachmentName.setValue(part.getName());

    this.attachmentFileName.setValue(part.getFileName());
  }

  public void copyExtraHeaders(TextBuffer buffer)
  {
    buffer.append(this.contentHeaders);
  }

  public SpoolBuffer getOutputBuffer()
    throws IOException
  {
    if (this.currentStream == null) {
      this.currentStream = new SpoolBuffer(this.rawHeaders.getValue(), "");
    }

    return this.currentStream;
  }

  private void loadSourceStream()
    throws IOException
  {
    ByteOutput digest = new ByteOutput();

    // Reads the whole source stream into memory, then appends it to the current spool, which must
    // already exist.
    AttachmentSecurity.readInto(getSourceStream(), digest);

    this.currentStream.write(digest.toByteArray());
  }

  private SpoolBuffer getPreviousBuffer()
    throws IOException
  {
    if (this.previousStream == null) {
      this.previousStream = new SpoolBuffer(this.rawHeaders.getValue(), "");
    }

    return this.previousStream;
  }

  private void flushEncodedContent()
    throws IOException
  {
    InputStream is = null;
    // Bytes kept from before a decryption take precedence. Only when that spool is empty is the
    // current content encoded, after loading it from the source if it is still empty.
    SpoolBuffer stream = getPreviousBuffer();
    if (!stream.isEmpty()) {
      stream.rewind();
      is = stream.getInputStream();
    }
    if (is == null)
    {
      if ((getSourceStream() != null) && (getOutputBuffer().isEmpty())) {
        loadSourceStream();
      }
      this.currentStream.rewind();
      is = this.currentStream.getInputStream();
    }
    OutputStream os = this.outputStream.getOutputStream();
    this.outputStream.truncate();

    TransferCodec coder = new TransferCodec(null, new Object());

    coder.setInput(is);
    coder.setOutput(os);
    // mode 2 is base64, anything else is copied as binary
    switch (this.encodingMode) {
    case 2:
      coder.setMode(1);
      coder.encode();
      break;
    default:
      // The binary path copies in 4096-byte chunks until read returns zero or less.
      byte[] b = new byte[4096];
      while (true) {
        int n = is.read(b);
        if (n <= 0) {
          break;
        }
        os.write(b, 0, n);
      }
    }
  }

  public void flushDecodedContent()
    throws IOException
  {
    // Reverse of flushEncodedContent: the encoded spool, filled through writeBytes, is read from
    // its start and decoded into the current spool. It is base64-decoded for mode 2 and copied
    // otherwise.
    this.outputStream.rewind();
    InputStream is = this.outputStream.getInputStream();

    OutputStream os = getOutputBuffer().getOutputStream();

    this.currentStream.truncate();

    TransferCodec coder = new TransferCodec(null, new Object());

    coder.setInput(is);
    coder.setOutput(os);
    switch (this.encodingMode) {
    case 2:
      coder.setMode(1);
      coder.decode();
      break;
    default:
      byte[] b = new byte[4096];
      while (true) {
        int n = is.read(b);
        if (n <= 0) {
          break;
        }
        os.write(b, 0, n);
      }
    }
  }

  private void writeContentHeaders()
  {
    // Rebuilds Content-Disposition when a name or file name is known. For example, name a and file
    // name b.txt give attachment; name="a"; filename="b.txt". With neither set, the disposition
    // copied from the part stays.
    if ((this.attachmentName.length() > 0) || (this.attachmentFileName.length() > 0)) {
      this.contentDisposition.setValue("attachment");
      if (this.attachmentName.length() > 0) {
        if (this.quoteNames) {
          this.contentDisposition.append("; name=\"" + this.attachmentName.getValue() + "\"");
        } else
        {
          this.contentDisposition.append("; name=" + this.attachmentName.getValue());
        }

      }

      if (this.attachmentFileName.length() > 0)
        if (this.quoteNames) {
          this.contentDisposition.append("; filename=\"" + this.attachmentFileName.getValue() + "\"");
        } else
        {
          this.contentDisposition.append("; filename=" + this.attachmentFileName.getValue());
        }
    }
  }

  private void prepareTransferHeaders()
  {
    // Built only while the cache is empty. The block ends with a blank line, and its encoding
    // label matches what flushEncodedContent writes for the same mode.
    if (this.pendingHeaders.length() == 0) {
      writeContentHeaders();
      writeMimeHeaders(this.pendingHeaders);

      this.pendingHeaders.append(StringUtil.toBytes("Content-Transfer-Encoding: "));
      switch (this.encodingMode) {
      case 2:
        this.pendingHeaders.append(StringUtil.toBytes("base64"));

        break;
      default:
        this.pendingHeaders.append(StringUtil.toBytes("binary"));
      }

      this.pendingHeaders.append(CRLF);
      this.pendingHeaders.append(CRLF);
    }
  }

  private SpoolBuffer getOutputStream(boolean signatureBytes)
    throws IOException
  {
    if (this.outputStream == null) {
      this.outputStream = new SpoolBuffer(this.rawHeaders.getValue(), "");
    }

    // Encoding runs only on demand for signing and only while the spool is empty, so bytes already
    // added through writeBytes are kept.
    if ((signatureBytes) && (this.outputStream.isEmpty()))
    {
      flushEncodedContent();
    }

    return this.outputStream;
  }

  public void decryptAndParse(KeyMaterial privk, String providerName, TextBuffer buffer)
    throws IOException
  {
    // The current content moves to previousStream, so it must exist; the old previous spool is
    // disposed first, and flushEncodedContent later prefers these pre-decryption bytes.
    if (this.previousStream != null) {
      this.previousStream.dispose();
    }

    this.previousStream = this.currentStream;
    this.previousStream.rewind();

    SpoolBuffer buffer2 = new SpoolBuffer(this.rawHeaders.getValue(), "");
    try
    {
      AttachmentSecurity.decrypt(this.previousStream.getInputStream(), buffer2.getOutputStream(), providerName, privk);
    }
    catch (Exception e) {
      // On failure the partial output is disposed and the error rethrown wrapped, with
      // previousStream already pointing at the old content.
      buffer2.dispose();
      throw new AttachmentException(e);
    }

    // For the complete-attachment transform, the plaintext starts with MIME headers, which are
    // parsed into this object. The body is read into a fresh spool swapped in as outputStream; it
    // then becomes the current content and the old output spool is restored. Otherwise the
    // decrypted bytes become the content as they are.
    if (this.contentTransform.equals("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Complete"))
    {
      buffer2.rewind();
      try
      {
        HeaderReader sis = new HeaderReader(buffer2.getInputStream(), HEADER_OPTION);

        sis.configure(false);

        sis.configure(HEADER_OPTION);

        byte[] mimeBytes = sis.readHeaders();

        ParseStatus dummy = new ParseStatus(false);

        if ((mimeBytes == null) || (!AttachmentSecurity.parseHeaders(this, mimeBytes, dummy)))
        {
          throw new AttachmentException(1224, "Cannot parse the decrypted attachment heaaders.");
        }
        try
        {
          SpoolBuffer oldStream = this.outputStream;

          this.outputStream = new SpoolBuffer(this.rawHeaders.getValue(), "");

          AttachmentParser.readContent(this, sis, buffer);

          this.currentStream = this.outputStream;

          this.outputStream = oldStream;
        } catch (IOException e) {
          throw new AttachmentException(1224, "Cannot parse the decrypted attachment content.");
        }
      } finally {
        // The decrypted spool only feeds the parse here, so it is disposed on every exit.
        buffer2.dispose();
      }
    } else {
      this.currentStream = buffer2;
    }
  }

  public void setInline(boolean inline)
  {
    this.inlineFlag = inline;
  }

  public InputStream getSourceStream()
  {
    return this.sourceStream;
  }

  public void writeTo(ByteOutput output) throws IOException
  {
    getOutputBuffer().writeTo(output);
  }

  public void closeSourceStream()
  {
    // Close errors are ignored and the field is nulled, so later calls do nothing.
    if (!this.closeSource) {
      return;
    }
    if (this.sourceStream != null) {
      try {
        this.sourceStream.close();
      }
      catch (IOException e)
      {
      }
      this.sourceStream = null;
    }
  }

  @Override
  public String toString()
  {
    return this.contentId.getValue() + ":" + this.contentType.getValue();
  }

  public void closeAll()
  {
    if (this.currentStream != null) {
      this.currentStream.dispose();
    }
    if (this.previousStream != null) {
      this.previousStream.dispose();
    }
    if (this.outputStream != null) {
      this.outputStream.dispose();
    }
    closeSourceStream();
  }

  public void copyAttachmentName(TextBuffer buffer)
  {
    buffer.append(this.attachmentName);
  }

  public void copyAttachmentFileName(TextBuffer filename)
  {
    filename.append(this.attachmentFileName);
  }

  public static boolean isXmlContentType(String contentType)
  {
    // Matches by prefix ignoring case, so text/xml; charset=utf-8 also counts as XML.
    return (StringUtil.startsWithIgnoreCase(contentType, "text/xml")) || (StringUtil.startsWithIgnoreCase(contentType, "application/xml"));
  }
}
