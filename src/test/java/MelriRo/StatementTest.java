/*
 * Tests three things. The static SessionRegistry maps statements to session handles.
 * CheckCacheStatement asks its provider whether an operation is supported before running it. A
 * TaskStep exposes a map of rows as a two-column operation. Because the registry is static, the
 * test's lookups rely on owner names that no other registration uses.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

public class StatementTest {

	/**
	 * Wraps a TaskStep with an owner name and a scope tag, the two values SessionRegistry reports
	 * back.
	 */
	private static Statement statement(String owner, String tag) {
		Statement s = new TaskStep();
		s.owner = new ContextOwner(owner, null);
		s.context = new ScopeKey(tag);
		return s;
	}

	@Test
	public void sessionRegistryTracksStatements() {
		Statement s = statement("registryJob", "t1");
		String uuid = SessionRegistry.register(s, new SessionUser());
		// Registering the same statement again returns its existing id rather than a new one.
		assertEquals(uuid, SessionRegistry.register(s, new SessionUser()));
		SessionRegistry.register(statement("registryOther", "t2"), new SessionUser());

		// Owner lookup ignores case; when both owner and id are given, both must match.
		SessionHandle[] found = SessionRegistry.findSessions("REGISTRYJOB", null);
		assertEquals(1, found.length);
		assertEquals("t1", found[0].tag);
		assertEquals(1, SessionRegistry.findSessions(null, uuid).length);
		assertEquals(0, SessionRegistry.findSessions("registryOther", uuid).length);

		assertFalse(SessionRegistry.isActive(uuid));
		SessionRegistry.setActive(uuid, true);
		// Byte counts accumulate per session: 10 plus 5 gives 15.
		SessionRegistry.addBytes(uuid, 10);
		SessionRegistry.addBytes(uuid, 5);
		assertTrue(SessionRegistry.isActive(uuid));
		assertEquals(15, SessionRegistry.findSessions(null, uuid)[0].bytes);

		// Unregistering clears the active flag and removes the session from every lookup.
		SessionRegistry.unregister(uuid);
		assertFalse(SessionRegistry.isActive(uuid));
		assertEquals(0, SessionRegistry.findSessions("registryJob", null).length);
	}

	@Test
	public void checkCacheNeedsProviderSupport() throws Exception {
		final boolean[] supported = {false};
		final Object[] seen = new Object[2];
		CheckCacheStatement st = new CheckCacheStatement();
		Hashtable<String, String> options = new Hashtable<String, String>();
		options.put("Mode", "full");
		st.session = new ClientSession(options);
		st.parameters.put("table", "Orders");
		st.provider = new OperationProvider() {
			// Only operation 64 is reported as allowed, and only while supported[0] is true.
			public boolean supportsOperation(int operation) {
				return supported[0] && operation == 64;
			}

			public StatementOperation execute(int operation, Hashtable<String, Object> parameters, Hashtable<String, String> opts) {
				seen[0] = parameters.get("table");
				seen[1] = opts.get("Mode");
				return new RowCursor(new java.util.ArrayList<String>(), new java.util.ArrayList<RowData>(), new ColumnInfo[0]);
			}
		};
		try {
			st.execute();
			fail();
		} catch (ScriptError e) {
			assertEquals("CheckCacheStatement: The provider does not allow the \"CACHECACHE\" operation.", e.getMessage());
		}
		// The refused call must not have reached execute.
		assertNull(seen[0]);
		supported[0] = true;
		assertNotNull(st.execute());
		assertArrayEquals(new Object[]{"Orders", "full"}, seen);
		supported[0] = false;
		// With checkProviderSupport off, execute goes ahead even though the provider refuses the
		// operation.
		st.checkProviderSupport = false;
		seen[0] = null;
		st.execute();
		assertEquals("Orders", seen[0]);
	}

	@Test
	public void taskStep() throws Exception {
		Map<String, RowData> rows = new LinkedHashMap<String, RowData>();
		rows.put("b", new RowData());
		rows.put("a", new RowData());
		TaskStep step = new TaskStep();
		step.source = rows;
		// Rows follow the map's insertion order, so the first row is b: column 0 holds the row and
		// column 1 its key, wrapped in TypedValue.
		StatementOperation op = step.execute();
		assertEquals(2, op.getColumnCount());
		assertTrue(op.next());
		assertSame(rows.get("b"), op.getValue(0));
		assertEquals("b", ((TypedValue) op.getValue(1)).getValue());
	}
}
