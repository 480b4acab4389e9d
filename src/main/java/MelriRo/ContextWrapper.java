/*
 * Layers an execution context over another one. Mode, open state, flags, properties and the
 * session owner go to the wrapped context. This layer keeps its own principal, scope key, holder,
 * aliases, resolved types and per-scope attributes. Wrappers can be stacked: the constructor
 * reuses the first attribute table found down the chain, and alias lookups fall through from outer
 * to inner layers.
 */
package MelriRo;

import java.util.Hashtable;
import java.util.Iterator;

class ContextWrapper
  implements DelegatingContext
{
  private ExecutionContext wrapped;
  private ContextOwner owner;
  private ScopeKey key;
  private ContextHolder holder = null;
  private boolean closed = false;
  private Hashtable<String, AliasDeclaration> aliases;
  private TypeList resolvedTypes;
  private Hashtable<Object, Hashtable<String, Object>> attributes;

  public ContextWrapper(ExecutionContext wrapped, ContextOwner owner, TypeList resolvedTypes, ContextHolder holder)
  {
    this.wrapped = wrapped;
    this.owner = owner;
    this.holder = holder;
    // Building resolved types here reads the schema through owner, so a null owner fails when no
    // type list is passed in.
    this.resolvedTypes = (resolvedTypes == null ? resolveTypes(wrapped, owner) : resolvedTypes);
    // In this class getAttributes returns the field itself, so when the inner layer is a
    // ContextWrapper with a table, both layers share that one table and limits set through either
    // are seen by both.
    this.attributes = findAttributes(wrapped);
  }

  /**
   * Returns null when no delegating layer holds a table or the argument is not delegating at all;
   * setLimit then creates a table lazily.
   */
  private static Hashtable<Object, Hashtable<String, Object>> findAttributes(ExecutionContext ctx)
  {
    Hashtable attributes = null;
    while ((ctx instanceof DelegatingContext)) {
      attributes = ((DelegatingContext)ctx).getAttributes();
      if (attributes != null) {
        return attributes;
      }
      ctx = ((DelegatingContext)ctx).getWrapped();
    }

    return attributes;
  }

  private static TypeList resolveTypes(ExecutionContext ctx, ContextOwner owner)
  {
    // walk down to the innermost context that still wraps another one
    while ((ctx instanceof DelegatingContext)) {
      if (!(((DelegatingContext)ctx).getWrapped() instanceof DelegatingContext)) {
        break;
      }
      ctx = ((DelegatingContext)ctx).getWrapped();
    }

    TypeList types = ctx.getResolvedTypes();

    SchemaInfo schema = owner.getModel().getSchema();
    // With no schema columns the inherited list is returned as is; otherwise the result holds
    // exactly one entry per column, in column order.
    if (schema.getColumns() == null) {
      return types;
    }

    TypeList resolved = new TypeList();
    for (ColumnInfo column : schema.getColumns()) {
      Object value = column.getDefaultValue();
      int type = column.getSqlType();
      // A column default wins over the inherited list; only columns without one look up an entry
      // by name, ignoring one leading @ on either side. Example: column @id with no default and an
      // entry id holding value 7 yields an entry for @id with that entry's type and value 7. With
      // no match the column keeps its own SQL type and a null value.
      if (value == null)
      {
        Iterator iterator = types.iterator();
        while (iterator.hasNext()) {
          TypeEntry entry = (TypeEntry)iterator.next();
          String attr = entry.getName();
          if (attr.startsWith("@")) attr = attr.substring(1);
          String name = column.getName();
          if (name.startsWith("@")) name = name.substring(1);
          if (NameMatcher.matches(attr, name))
          {
            value = entry.getValue();
            type = entry.getType();
            break;
          }
        }
      }

      resolved.add(new TypeEntry(column.getName(), type, value));
    }

    return resolved;
  }

  @Override
  public Hashtable<Object, Hashtable<String, Object>> getAttributes()
  {
    return this.attributes;
  }

  @Override
  public void setLimit(ScopeKey scope, LimitClause limit)
  {
    if ((scope == null) || (limit == null)) {
      return;
    }
    // Each limit sits under the LIMIT key of a per-scope dictionary created on first use; a null
    // scope or limit is ignored.
    if (this.attributes == null) this.attributes = new Hashtable();
    Hashtable dictionary;
    if (this.attributes.containsKey(scope)) {
      dictionary = this.attributes.get(scope);
    } else {
      dictionary = new Hashtable();
      this.attributes.put(scope, dictionary);
    }
    dictionary.put("LIMIT", limit);
  }

  @Override
  public LimitClause getLimit(ScopeKey scope)
  {
    // Null means no table, no dictionary for this scope, or no limit in it.
    if ((this.attributes == null) || (!this.attributes.containsKey(scope))) {
      return null;
    }
    Hashtable dictionary = this.attributes.get(scope);
    return dictionary.containsKey("LIMIT") ? (LimitClause)dictionary.get("LIMIT") : null;
  }

  @Override
  public ExecutionContext getWrapped()
  {
    return this.wrapped;
  }

  @Override
  public SessionHandle getOwner()
  {
    // The session owner comes from the wrapped context, while getPrincipal and setOwner use this
    // layer's own principal.
    return this.wrapped.getOwner();
  }

  @Override
  public ContextOwner getPrincipal()
  {
    return this.owner;
  }

  @Override
  public void setOwner(ContextOwner user)
  {
    this.owner = user;
  }

  @Override
  public TypeList getResolvedTypes()
  {
    return this.resolvedTypes;
  }

  @Override
  public void setResolvedTypes(TypeList types)
  {
  }

  @Override
  public void close()
    throws Exception
  {
  }

  @Override
  public boolean isClosed()
  {
    return this.closed;
  }

  @Override
  public int getMode()
  {
    return this.wrapped.getMode();
  }

  @Override
  public void setMode(int mode)
  {
    this.wrapped.setMode(mode);
  }

  @Override
  public boolean isOpen()
  {
    return this.wrapped.isOpen();
  }

  @Override
  public void setFlag(boolean flag)
  {
    this.wrapped.setFlag(flag);
  }

  @Override
  public void setHolder(ContextHolder holder)
  {
    this.holder = holder;
  }

  @Override
  public ContextHolder getHolder()
  {
    return this.holder;
  }

  @Override
  public boolean hasHolder()
  {
    return this.holder != null;
  }

  @Override
  public void setKey(ScopeKey key)
  {
    this.key = key;
  }

  @Override
  public ScopeKey getKey()
  {
    return this.key;
  }

  @Override
  public void putAlias(String alias, AliasDeclaration decl)
  {
    if (this.aliases == null) this.aliases = new Hashtable();
    // Keys are lower-cased, which makes findAlias case-insensitive; a null alias throws a
    // NullPointerException here.
    this.aliases.put(alias.toLowerCase(), decl);
  }

  private AliasDeclaration findWrappedAlias(String alias)
  {
    if ((this.wrapped instanceof DelegatingContext)) {
      return ((DelegatingContext)this.wrapped).findAlias(alias);
    }
    return null;
  }

  @Override
  public AliasDeclaration findAlias(String alias)
  {
    // Entries on this layer shadow inner ones; a miss goes to the wrapped context when it is
    // delegating, and null comes back at the bottom of the chain.
    if (this.aliases == null) return findWrappedAlias(alias);
    String key = alias.toLowerCase();
    return this.aliases.containsKey(key) ? this.aliases.get(key) : findWrappedAlias(key);
  }

  @Override
  public void setProperty(String name, String value)
  {
    this.wrapped.setProperty(name, value);
  }
}
