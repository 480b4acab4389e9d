package MelriRo;

/**
 * A node that can clone itself and is always terminal.
 */
public class CloneableNode extends AbstractNode implements XmlAppendable
{
	/**
	 * Creates the cloneable node out of XML element.
	 * @param nd Element definition
	 * @param parent Parent
	 * @param app Settings
	 */
	public CloneableNode(XmlNode nd, Context parent, Settings app)
	{
		super(nd, parent, app);
	}		

	/**
	 * Creates the clone of this node.
	 * @param src Node to clone
	 * @throws Exception
	 */
	protected CloneableNode(CloneableNode src) throws Exception
	{
		super(src);
	}
	@Override
	protected AbstractNode copy() throws Exception { return new CloneableNode(this); }

	/**
	 * Appends the XML definition of this node to the string buffer.
	 * @param sb Where to append the structure
	 * @return Appended string buffer
	 * @throws Exception
	 */
	@Override
	public StringBuilder appendTo(StringBuilder sb) throws Exception
	{
		XmlWriter xw = XmlWriter.getInstance();
		ElementList elements = new ElementList();	
		elements.add(getElement());
		return sb.append(xw.toXml(elements));
	}

	/**
	 * Cloneable node is always leaf node.
	 * @return true 
	 */
	@Override
	public boolean isTerminal() { return true; }
}
