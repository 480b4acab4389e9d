/*
 * Checked exception that only carries another exception as its cause.
 */
package MelriRo;

class HashException extends Exception
{
  public HashException(Exception cause)
  {
    super(cause);
  }
}
