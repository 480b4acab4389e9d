/*
 * A shared instance has each element of the list write into one buffer, in list order, and returns
 * the joined text.
 */
package MelriRo;

/**
 * Writes elements as XML text.
 */
public class XmlWriter
{
	private static final XmlWriter INSTANCE = new XmlWriter();

	public static XmlWriter getInstance() { return INSTANCE; }

	public String toXml(ElementList elements)
	{
		StringBuffer buffer = new StringBuffer();
		for (XmlNode element : elements)
			element.writeTo(buffer);
		return buffer.toString();
	}
}
