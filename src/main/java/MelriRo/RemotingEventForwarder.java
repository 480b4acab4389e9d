package MelriRo;

public class RemotingEventForwarder implements zma {

	private faa engine = null;
	private rce listener = null;
	
	public RemotingEventForwarder() {
		this(null);
	}
	
	public RemotingEventForwarder(rce listener) {
		this(listener, null);
	}
	
	public RemotingEventForwarder(rce listener, Object tag) {
		this.listener = listener;
		
		try {
			engine = new faa(this, tag == null ? this : tag);
			engine.bF = true;
			engine.e(false);
			engine.b(0);
			engine.c("");
			engine.d(0);
		} catch(uaa ex) {
			
		}
		
		engine.bF = false;
	}
	
	/**
	 * Translates the specified SQL statement using the engine.
	 * @param SQL The SQL statement to translate
	 * @return A translated SQL statement
	 */
	public String translate(String SQL) {
		
		String s = null;
		
		try {
			
			s = engine.aS(SQL);
			
		} catch (uaa ex) {
			throw new ade(ex);
		}
		
		return s;
		
	}
	
	@Override
	public void a(int channel, String text) {
		if(listener != null) {
			listener.a(channel, text);
		}
	}

	@Override
	public void a(byte[] tds) {
		if(listener != null) {
			listener.a(tds);
		}
	}

	@Override
	public void a(int flag, String name, int value1, String desc, String callInfo, String desc2, int value2) {
		if(listener != null) {
			listener.a(flag, name, value1, desc, callInfo, desc2, value2);
		}
	}
	
}
