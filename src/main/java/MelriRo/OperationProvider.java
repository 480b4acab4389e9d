package MelriRo;

import java.util.Hashtable;

/**
 * Provider running the engine's operations (such as 64, CHECKCACHE).
 */
public interface OperationProvider {

	boolean supportsOperation(int operation);

	StatementOperation execute(int operation, Hashtable<String, Object> parameters, Hashtable<String, String> options) throws Exception;
}
