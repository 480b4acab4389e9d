package MelriRo;

/**
 * Context a script's statements run in.
 */
interface ExecutionContext {

	/** Gets the session the context belongs to. */
	SessionHandle getOwner();

	/** Gets the typed values (inputs) of the context. */
	TypeList getResolvedTypes();

	void setResolvedTypes(TypeList types);

	int getMode();

	void setMode(int mode);

	boolean isOpen();

	boolean isClosed();

	void close() throws Exception;

	void setFlag(boolean flag);

	void setProperty(String name, String value);
}
