package MelriRo;

import java.util.Properties;

/**
 * Application settings handed to the nodes.
 */
public class Settings extends Properties
{
}
