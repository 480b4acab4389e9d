package MelriRo;

/**
 * The select item a virtual column belongs to.
 */
public interface ColumnOwner {
}
