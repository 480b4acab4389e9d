package MelriRo;

import java.util.Hashtable;

/**
 * Context that wraps another one: it keeps its own owner, holder, scope key, aliases
 * and per-scope attributes (such as limits) and hands the rest to the wrapped context.
 */
interface DelegatingContext extends ExecutionContext {

	ExecutionContext getWrapped();

	/** Gets the attributes by scope key, or null when there are none. */
	Hashtable<Object, Hashtable<String, Object>> getAttributes();

	void setLimit(ScopeKey scope, LimitClause limit);

	LimitClause getLimit(ScopeKey scope);

	ContextOwner getPrincipal();

	void setOwner(ContextOwner user);

	void setHolder(ContextHolder holder);

	ContextHolder getHolder();

	boolean hasHolder();

	void setKey(ScopeKey key);

	ScopeKey getKey();

	void putAlias(String alias, AliasDeclaration decl);

	/** Finds an alias here or, failing that, in the wrapped context. */
	AliasDeclaration findAlias(String alias);
}
