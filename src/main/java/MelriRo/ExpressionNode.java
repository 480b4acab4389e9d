package MelriRo;

import java.util.List;

/**
 * A node of an expression tree of the engine.
 */
public interface ExpressionNode {

    List<ExpressionNode> getChildren();

    void replaceChild(ExpressionNode oldNode, ExpressionNode newNode);

    void setListener(ExpressionListener listener);
}
