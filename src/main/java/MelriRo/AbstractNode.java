package MelriRo;

/**
 * A node built out of an XML element and kept in its parent context.
 */
public abstract class AbstractNode
{
	private final XmlNode element;
	private final Context parent;
	private final Settings settings;

	/**
	 * Creates the node and adds it to its parent context.
	 * @param nd Element definition
	 * @param parent Parent
	 * @param app Settings
	 */
	protected AbstractNode(XmlNode nd, Context parent, Settings app)
	{
		this.element = nd;
		this.parent = parent;
		this.settings = app;
		if (parent != null)
			parent.add(this);
	}

	/**
	 * Creates a copy of the node with a copy of its element, in the same context.
	 * @param src Node to copy
	 */
	protected AbstractNode(AbstractNode src)
	{
		this((XmlNode) src.element.clone(), src.parent, src.settings);
	}

	protected abstract AbstractNode copy() throws Exception;

	public XmlNode getElement() { return element; }

	/**
	 * A node is terminal when it has no child nodes.
	 */
	public abstract boolean isTerminal();
}
