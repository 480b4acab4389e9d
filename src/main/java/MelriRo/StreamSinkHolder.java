package MelriRo;

/**
 * Sink holder passes received data to the assigned sink.
 */
class StreamSinkHolder extends BufferedStreamHandler {

	TextBuffer sink = null;
	
	/**
	 * Constructor
	 * @param transfer First base class argument
	 * @param cluster Second base class argument
	 */
	public StreamSinkHolder(Object transfer, Object cluster) {
		super(transfer, cluster);
	}
	
	/**
	 * Sets specified sink
	 */
	public void setSink(TextBuffer sink) {
		this.sink = sink;
		// The handler is enabled only while a sink is set; passing null disables it.
		setEnabled(this.sink != null);
	}		
	
	/**
	 * Clears buffer data and sets the sink to null.
	 */
	public void reset() {
		clearBuffer();
		// The buffer is cleared before the sink is detached.
		setSink(null);
	}
	
	/**
	 * @see BufferedStreamHandler
	 */
	@Override
	protected void onData(byte[] buf, String name, long size, int rowIndex) {
		if (sink != null) {
			sink.appendBytes(buf);
		}
	}
}
