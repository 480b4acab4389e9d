package MelriRo;

import java.util.UUID;

/**
 * Handle for the session of a statement, identified by a random UUID.
 * 
 * @see Statement
 */
public class SessionHandle {

	/** A 128-bit Universally Unique Identifier (UUID) */
	public final String uuid;

	/** Name taken from the statement's owner */
	public final String name;

	/** Tag of the session */
	public final String tag;

	/** Policy of the session */
	public final SessionUser policy;

	/** Flags whether the session is enabled */
	public boolean enabled;

	/** Bytes produced during the processing */
	public long bytes;

	/** Statement the handle was created for */
	private final Object source;

	/**
	 * Construct a new handle, generating a new uuid.
	 * 
	 * @param stmt
	 *            statement the handle is created for
	 */
	public SessionHandle(Statement stmt, SessionUser policy) {
		// stmt, its owner and its context must be non-null. A new handle starts disabled with 0
		// bytes.
		this(stmt, stmt.getOwner().getName(), stmt.context.getTag(), newUuid(), policy, false, 0L);
	}

	/** Construct a handle */
	private SessionHandle(Object source, String name, String tag, String uuid,
			SessionUser policy, boolean enabled, long bytes) {
		this.source = source;
		this.uuid = uuid;
		this.policy = policy;
		this.enabled = enabled;
		this.bytes = bytes;
		this.name = name;
		this.tag = tag;
	}

	/**
	 * Get the source of the handle, the statement it was created for.
	 * 
	 * @return Statement source of the session handle
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * Returns a copy of the handle.
	 * 
	 * @return SessionHandle copy of this handle
	 */
	public SessionHandle copy() {
		// The copy keeps the same uuid, so both handles name the same session. enabled and bytes
		// are copied as values and can then change independently.
		return new SessionHandle(this.source, this.name, this.tag, this.uuid,
				this.policy, this.enabled, this.bytes);
	}

	/** Generate a new uuid */
	private static String newUuid() {
		return java.util.UUID.randomUUID().toString();
	}

	/** @see Object#clone */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to copy(), so this never throws CloneNotSupportedException.
		return copy();
	}

}
