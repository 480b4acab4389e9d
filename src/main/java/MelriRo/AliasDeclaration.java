package MelriRo;

/**
 * Declaration of an alias in a script, found by the alias name through the contexts.
 */
class AliasDeclaration {
}
