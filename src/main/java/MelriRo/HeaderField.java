/*
 * Holds a header's name and value, set once in the constructor and only read after that.
 */
package MelriRo;

class HeaderField
{
  private String name;
  private String value;

  public HeaderField(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return this.name;
  }

  public String getValue()
  {
    return this.value;
  }
}
