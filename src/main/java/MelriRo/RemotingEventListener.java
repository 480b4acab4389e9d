package MelriRo;

/**
 * RemotingEventListener interface is used to return events to the caller.
 *
 */
public interface RemotingEventListener {

	/**
	 * Called when an event occurs.
	 */
	public void onEvent(int event, String description);
	
	/**
	 * Called when an event occurs.
	 */
	public void onEventDetail(int category, String event, String description);
	
	/**
	 * Called when an event occurs.
	 */
	public void onEventFlagged(int category, String eventName, int event, String description, boolean unused);
	
	/**
	 * Called when an event occurs and data are received.
	 */
	public void onDataEvent(String event, int category, byte[] data, 
			String description, String dataType, String eventName, boolean[] eventInfo);
	
	/**
	 * Called when a named event occurs.
	 */
	public void onNamedEvent(String eventName, int eventCategory, String event);
	
}
