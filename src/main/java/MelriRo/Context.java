package MelriRo;

import java.util.ArrayList;

/**
 * The nodes of one parent.
 */
public class Context extends ArrayList<AbstractNode>
{
}
