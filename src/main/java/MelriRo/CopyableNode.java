/*
 * A node that can produce a copy of itself; copying may throw any exception.
 */
package MelriRo;

public interface CopyableNode {

    CopyableNode copy() throws Exception;
}
