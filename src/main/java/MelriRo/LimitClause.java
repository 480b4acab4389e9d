package MelriRo;

/**
 * Limit clause of a scope, kept among the scope's attributes.
 */
class LimitClause {
}
