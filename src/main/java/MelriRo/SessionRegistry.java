package MelriRo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Session registry maintains a list of running sessions and
 * the way to find statements related with these sessions
 */
public class SessionRegistry {

	/**
	 * This table is static and shared by every statement in the JVM. Access is guarded by
	 * synchronizing on the table itself.
	 */
	private static Hashtable<String, SessionHandle> registry = new Hashtable();
		
	/**
	 * Registers a new statement
	 * @param source Source statement
	 * @param user Session user
	 * @return Session UUID.
	 */
	public static String register(Statement source, SessionUser user) {
		synchronized (registry) {
			// There is at most one handle per statement object. Registering the same statement
			// again returns the existing UUID.
			SessionHandle handle = findByStatement(source);
			if (handle == null) {
				handle = new SessionHandle(source, user);
				registry.put(handle.uuid, handle);
			}
			return handle.uuid;
		}
	}
	
	/**
	 * Finds sessions which match the given kind/uuid.
	 * @param kind Session kind
	 * @param uuid Session uuid
	 * @return Matching sessions.
	 */
	public static SessionHandle[] findSessions(String kind, String uuid) {
		synchronized (registry) {
			List result = new ArrayList();
			// A given UUID means a direct lookup. A null kind matches any session; otherwise the
			// kind is compared ignoring case.
			if (!DriverUtil.isEmpty(uuid)) {
				final SessionHandle handle = lookup(uuid);
				if (handle != null) {
					if ((kind == null) || (DriverUtil.equalsIgnoreCase(handle.name, kind))) {
						// Copies are returned, not the stored handles.
						result.add(handle.copy());
					}
				}
			} else {
				final Enumeration e = registry.keys();
				while (e.hasMoreElements()) {
					SessionHandle handle = registry.get(e.nextElement());
					if ((kind != null) && (!DriverUtil.equalsIgnoreCase(kind, handle.name))) {
						continue;
					}
					if (DriverUtil.isEmpty(uuid) || (DriverUtil.equalsIgnoreCase(uuid, handle.uuid))) {
						result.add(handle.copy());
					}
				}
			}
			return (SessionHandle[])result.toArray(new SessionHandle[result.size()]);
		}
	}
	
	/**
	 * Checks if a given session is active.
	 * @param uuid Session UUID.
	 * @return true/false
	 */
	public static boolean isActive(String uuid) {
		if (uuid != null) {
			synchronized (registry) {
				final SessionHandle handle = lookup(uuid);
				// An unknown UUID is reported as inactive.
				return (handle != null) ? handle.enabled : false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Sets active attribute of the given handle
	 * @param uuid Handle to set the attribute to
	 * @param enabled State to set
	 */
	public static void setActive(String uuid, boolean enabled) {
		if (uuid != null) {
			synchronized (registry) {
				final SessionHandle handle = lookup(uuid);
				if (handle != null) {
					handle.enabled = enabled;
				}
			}
		}		
	}
	
	/**
	 * Adds amount of data produced during the processing
	 * @param uuid Handle to add bytes to
	 * @param bytes Bytes to add
	 */
	public static void addBytes(String uuid, long bytes) {
		if (uuid != null) {
			synchronized (registry) {
				final SessionHandle handle = lookup(uuid);
				if (handle != null) {
					// Bytes for an unknown UUID are dropped.
					handle.bytes += bytes;
				}
			}
		}
	}
	
	/**
	 * Unregisters the given handle.
	 * @param uuid Session handle.
	 */
	public static void unregister(String uuid) {
		synchronized (registry) {
			// Unregistering an unknown UUID does nothing.
			if (registry.containsKey(uuid)) {
				registry.remove(uuid);
			}
		}
	}
	
	/**
	 * Finds a session.
	 * @param statement Statement associated with the session
	 * @return Session or null if the session hasn't been found.
	 */
	public static SessionHandle findByStatement(Statement statement) {
		// This iterates without taking the lock; register calls it while holding it. Statements
		// are matched by reference, not by equals.
		final Enumeration e = registry.keys();
		while (e.hasMoreElements()) {
			SessionHandle handle = registry.get(e.nextElement());
			if (statement == handle.getSource()) {
				return handle;
			}
		}
		return null;
	}
	
	/**
	 * Gets session with the given UUID.
	 * @param uuid Session UUID.
	 * @return Session handle.
	 */
	private static SessionHandle lookup(String uuid) {
		// Monitors are reentrant, so callers already holding the lock can call this.
		synchronized (registry) {
			if (registry.containsKey(uuid)) {
				return registry.get(uuid);
			} else {
				return null;
			}
		}
	}
}
