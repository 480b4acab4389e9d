/*
 * Holds the carriage return and line feed bytes, 13 and 10.
 */
package MelriRo;

class ByteConstants
{
  public static final byte[] CRLF = { 13, 10 };
}
