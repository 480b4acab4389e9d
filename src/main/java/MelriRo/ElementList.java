/*
 * An ArrayList of XmlNode under its own name, adding no behaviour.
 */
package MelriRo;

import java.util.ArrayList;

public class ElementList extends ArrayList<XmlNode>
{
}
