/*
 * Implementers append their text to the given StringBuilder and return a builder.
 */
package MelriRo;

public interface XmlAppendable
{
	StringBuilder appendTo(StringBuilder sb) throws Exception;
}
