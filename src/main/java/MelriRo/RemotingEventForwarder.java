/*
 * Wraps a SqlTranslator and relays its text, TDS packet and error callbacks to an optional
 * TranslationListener; with no listener the callbacks are dropped. The constructor configures the
 * engine with quiet set during setup and cleared afterwards, and translate turns the checked
 * TranslationException into UncheckedTranslationException so callers need not declare it.
 */
package MelriRo;

public class RemotingEventForwarder implements TranslationEventSink {

	private SqlTranslator engine = null;
	private TranslationListener listener = null;
	
	public RemotingEventForwarder() {
		this(null);
	}
	
	public RemotingEventForwarder(TranslationListener listener) {
		this(listener, null);
	}
	
	public RemotingEventForwarder(TranslationListener listener, Object tag) {
		this.listener = listener;
		
		try {
			// A null tag is replaced by this forwarder itself before being passed to the engine.
			engine = new SqlTranslator(this, tag == null ? this : tag);
			engine.quiet = true;
			engine.setQuoteIdentifiers(false);
			engine.setMaxRows(0);
			engine.setServerName("");
			engine.setSpid(0);
		} catch(TranslationException ex) {
			
		}
		
		engine.quiet = false;
	}
	
	/**
	 * Translates the specified SQL statement using the engine.
	 * @param SQL The SQL statement to translate
	 * @return A translated SQL statement
	 */
	public String translate(String SQL) {
		
		try {
			
			return engine.translate(SQL);
			
		} catch (TranslationException ex) {
			throw new UncheckedTranslationException(ex);
		}
		
	}
	
	@Override
	public void onText(int channel, String text) {
		if(listener != null) {
			listener.onText(channel, text);
		}
	}

	@Override
	public void onTdsPacket(byte[] tds) {
		if(listener != null) {
			listener.onTdsPacket(tds);
		}
	}

	@Override
	public void onError(int flag, String name, int value1, String desc, String callInfo, String desc2, int value2) {
		if(listener != null) {
			listener.onError(flag, name, value1, desc, callInfo, desc2, value2);
		}
	}
	
}
