package MelriRo;

/**
 * Where an expression resolves its names and types.
 */
public interface ExpressionContext {
}
