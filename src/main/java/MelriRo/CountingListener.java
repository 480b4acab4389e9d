/*
 * Tallies column callbacks so getCount reports how many onColumn calls have arrived.
 */
package MelriRo;

class CountingListener
  implements ColumnListener
{
  private int count = 0;

  public CountingListener() {  } 

  @Override
  public void onColumn(int col, String qualifier, int fillwidth, String format, String type, String align, String vAlign, int width, int border, int cellspacing) {
    // All column details are ignored; only the call itself is counted.
    this.count += 1;
  }

  public int getCount() {
    return this.count;
  }
}
