/*
 * Verifies that CachingMetadata asks the provider in its ConnectionSettings only once per distinct
 * catalog, schema and table key, and serves repeats from its cache. A JDK dynamic proxy implements
 * DataProvider and logs each call, so the final log shows exactly which lookups reached the
 * provider.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class CachingMetadataTest {

	@Test
	public void sourceAskedOncePerKey() throws Exception {
		final List<String> calls = new ArrayList<String>();
		final ColumnInfo id = new ColumnInfo(0, "c", "s", "t", "id", Types.INTEGER, 0, 0, 0, false, true, false, true, false, false, false, null, null, null);
		ConnectionSettings settings = new ConnectionSettings();
		// Each proxied call records its method name and third argument. getColumns answers with
		// the one id column, and any other method with a procedure and a function.
		settings.provider = (DataProvider) Proxy.newProxyInstance(DataProvider.class.getClassLoader(), new Class[]{DataProvider.class}, (proxy, method, args) -> {
			calls.add(method.getName() + " " + args[2]);
			return method.getName().equals("getColumns") ? new ColumnInfo[]{id} : new ProcedureInfo[]{new ProcedureInfo(), new FunctionInfo()};
		});
		CachingMetadata meta = new CachingMetadata(settings);
		meta.getColumns("c", "s", "t");
		assertSame(id, meta.getColumns("c", "s", "t")[0]);
		meta.getColumns("c", "s", "u");
		// A null schema is a different key from s, so table u is fetched again; that is why the
		// expected log lists getColumns u twice.
		meta.getColumns("c", null, "u");
		// getFunctions is served by one getProcedures call, and only the FunctionInfo of the two
		// results is kept, giving length 1; the repeated call with the same pattern is answered
		// from the cache.
		assertEquals(1, meta.getFunctions("c", "s", "f%").length);
		meta.getFunctions("c", "s", "f%");
		assertEquals("[getColumns t, getColumns u, getColumns u, getProcedures f%]", calls.toString());
		// A HiveDataSource that is never connected yields an empty function list here rather than
		// an error.
		settings.provider = new HiveDataSource(new ConnectionConfig("Server=localhost;AuthScheme=NOSASL"));
		assertEquals(0, new CachingMetadata(settings).getFunctions("c", "s", "f%").length);
	}
}
