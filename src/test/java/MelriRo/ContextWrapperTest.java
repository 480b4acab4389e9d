/*
 * Tests ContextWrapper layered over an ExecutionContext. Its resolved types are rebuilt from the
 * input schema of the owning script element, using the base context's entries, while limits and
 * aliases are stored per wrapper and are visible to wrappers nested inside it. Mode changes pass
 * through to the base, and the test also checks BreakOutsideScopeException's message.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.sql.Types;
import java.util.Hashtable;
import org.junit.Test;

public class ContextWrapperTest {

	/** The innermost context: resolved types and a mode. */
	static class BaseContext implements ExecutionContext {
		TypeList types = new TypeList();
		int mode;
		public SessionHandle getOwner() { return null; }
		public TypeList getResolvedTypes() { return types; }
		public void setResolvedTypes(TypeList t) { types = t; }
		public int getMode() { return mode; }
		public void setMode(int m) { mode = m; }
		public boolean isOpen() { return true; }
		public boolean isClosed() { return false; }
		public void close() {}
		public void setFlag(boolean flag) {}
		public void setProperty(String name, String value) {}
	}

	/**
	 * Builds a column whose properties hold only defaultValue when one is given; a null default
	 * leaves the table empty.
	 */
	private static ColumnInfo column(String name, int type, Object defaultValue) {
		Hashtable props = new Hashtable();
		if (defaultValue != null) props.put("defaultValue", defaultValue);
		return new ColumnInfo(0, null, null, null, name, type, 0, 0, 0, false, true, false, true, false, false, false, null, null, props);
	}

	@Test
	public void wrapperResolvesTypesKeepsLimitsAndFindsAliases() throws Exception {
		BaseContext base = new BaseContext();
		base.types.add(new TypeEntry("@ID", Types.VARCHAR, "7"));
		base.types.add(new TypeEntry("flag", Types.VARCHAR, "no"));
		SchemaInfo schema = new SchemaInfo(null, "input", null);
		schema.setColumns(new ColumnInfo[]{column("id", Types.INTEGER, null), column("flag", Types.BIT, "true"), column("name", Types.VARCHAR, null)});
		ContextOwner owner = new ContextOwner("script", new ScriptElement("model", schema));

		ContextWrapper w = new ContextWrapper(base, owner, null, null);
		TypeList types = w.getResolvedTypes();
		// The list follows the schema's three columns in order. id takes VARCHAR and 7 from the
		// base entry @ID, so the leading @ does not stop the match. flag keeps the schema's BIT
		// type and its default true rather than the base's no. name, absent from the base, has no
		// value.
		assertEquals(3, types.size());
		assertEquals("id", types.get(0).getName());
		assertEquals(Types.VARCHAR, types.get(0).getType());
		assertEquals("7", types.get(0).getValue());
		assertEquals(Types.BIT, types.get(1).getType());
		assertEquals("true", types.get(1).getValue());
		assertNull(types.get(2).getValue());
		// With a schema built with none in place of input, the wrapper hands back the base list
		// object itself.
		assertSame(base.types, new ContextWrapper(base, new ContextOwner("s", new ScriptElement("m", new SchemaInfo(null, "none", null))), null, null).getResolvedTypes());

		ScopeKey loop = new ScopeKey("loop"), other = new ScopeKey("other");
		LimitClause limit = new LimitClause();
		// Limits are keyed by ScopeKey; a key that was never set gives null, even after another
		// key is set.
		assertNull(w.getLimit(loop));
		w.setLimit(loop, limit);
		assertSame(limit, w.getLimit(loop));
		assertNull(w.getLimit(other));

		AliasDeclaration decl = new AliasDeclaration();
		w.putAlias("Cust", decl);
		ContextWrapper inner = new ContextWrapper(w, owner, null, null);
		// An inner wrapper built over w sees the limit and alias set on w, and the alias is found
		// ignoring case; setMode on the inner wrapper reaches the base through w.
		assertSame(limit, inner.getLimit(loop));
		assertSame(decl, inner.findAlias("CUST"));
		assertNull(inner.findAlias("orders"));
		inner.setMode(4);
		assertEquals(4, base.getMode());

		// The bracketed part of the message is the name of the element given to the exception.
		assertEquals("rsb:break: rsb:break can only be used within a enum or call [loop]",
				new BreakOutsideScopeException(new ScriptElement("loop", null)).getMessage());
	}
}
