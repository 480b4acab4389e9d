package MelriRo;

import java.util.Hashtable;

/**
 * This class encapsulates request parameters passed to async operations 
 */
class OperationRequest {
	private final ClientSession session;
	private final RequestMonitor request;
	private final UserConnection connection;
	private final int timeout;
	private final Object payload;
	private final int fetchSize;
	private final OperationType type;
	private final Hashtable params;

	/**
	 * Constructor
	 * 
	 * @param session Session object
	 * @param request Request that calls the method
	 * @param connection Connection related to the session
	 * @param timeout Request timeout
	 * @param payload Operation to submit
	 * @param fetchSize Fetch size to use (for statement only)
	 * @param type Operation type
	 * @param params Request parameters
	 */
	public OperationRequest(ClientSession session, RequestMonitor request, UserConnection connection, int timeout, 
							Object payload, int fetchSize, OperationType type, Hashtable params) {
		this.session = session;
		this.request = request;
		this.connection = connection;
		this.timeout = timeout;
		this.payload = payload;
		this.fetchSize = fetchSize;
		this.type = type;
		this.params = params;
	}
	
	/**
	 * Creates a call operation request.
	 * 
	 * @param functionName Function to call
	 * @param params Request parameters
	 * @return OperationRequest
	 */
	public static OperationRequest createCall(String functionName, Hashtable params) {
		return new OperationRequest(null, null, null, 0, functionName, -1,
				OperationType.CALL_OPERATION,
				params);
	}	
	
	/**
	 * Gets request monitor
	 * @return Request monitor
	 */
	public RequestMonitor getRequest() {
		return request;
	}
	
	/**
	 * Gets session
	 * @return Session
	 */
	public ClientSession getSession() {
		return session;
	}
	
	/**
	 * Gets user connection
	 * @return Connection
	 */
	public UserConnection getConnection() {
		return connection;
	}
	
	/**
	 * Gets timeout (if any)
	 * @return Timeout
	 */
	public int getTimeout() {
		return timeout;
	}	
	
	/**
	 * Gets SQL statement or function signature 
	 * @return SQL or function
	 */
	public Object getPayload() {
		return payload;
	}
	
	/**
	 * Gets initial fetch size for statements 
	 * @return Fetch size
	 */
	public int getFetchSize() {
		return fetchSize;
	}	
	
	/**
	 * Gets request parameters
	 * @return Params
	 */
	public Hashtable getParams() {
		return params;
	}
}
