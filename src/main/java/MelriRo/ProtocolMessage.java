/*
 * Mutable holder grouping one message's header, payload and four text fields.
 */
package MelriRo;

class ProtocolMessage {

	/**
	 * Starts null, unlike the string fields, which start as empty strings.
	 */
	public HeaderField header = null;
	public byte[] payload = EmptyBytes.EMPTY;
	public String name = "";
	public String value = "";
	public String type = "";
	public String text = "";
	
}
