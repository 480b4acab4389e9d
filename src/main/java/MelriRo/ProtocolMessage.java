package MelriRo;

class ProtocolMessage {

	public qh header = null;
	public byte[] payload = uba.br;
	public String name = "";
	public String value = "";
	public String type = "";
	public String text = "";
	
}
