package MelriRo;

/**
 * Name pair describes two names (left and right) being mapped to each other.
 */
public class NamePair implements Cloneable {

    private TextBuffer left = new TextBuffer();
    private TextBuffer right = new TextBuffer();

    /**
     * Gets left name.
     * @return Left name.
     */
    public String getLeft() {
        return left.getText();
    }
    
    /**
     * Sets left name.
     * @param value New name or prefix.
     */
    public void setLeft(String value) {
        left.setText(value);
    }
    
    /**
     * Sets for prefix and length/level.
     * @param value New name or prefix.
     * @param level Left name level.
     */
    public void setLeftPrefix(String value, int level) {
        // Only the left buffer is changed; the right name stays as it is.
        left.setPrefix(value, level);
    }
    
    /**
     * Sets an entry for the left name.
     * @param key Key element.
     * @param value Value element.
     */
    public void setLeftEntry(String key, String value) {
        left.setEntry(key, value);
    }
    
    /**
     * Gets right name.
     * @return Right name.
     */
    public String getRight() {
        return right.getText();
    }
    
    /**
     * Sets right name.
     * @param value New right name.
     */
    public void setRight(String value) {
        right.setText(value);
    }    
    
    /**
     * Sets level.
     * @param level Name level.
     */
    public void setRightLevel(int level) {
        // Any earlier right text is discarded before the new level is set.
        right.clear();
        right.setLevel(level);
    }
    
    /**
     * Sets size.
     * @param value Size value.
     */
    public void setRightLength(long value) {
        right.setLength(value);
    }
    
    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        final NamePair pair = (NamePair)super.clone();
        // super.clone copies only the references. Without these copies, the clone and the original
        // would share buffers, and edits to one would show in the other.
        pair.left = left.copy();
        pair.right = right.copy();
        return pair;
    }
    
    /**
     * Appends the given value to the right part of the name.
     * @param part Part of the right name to append.
     */
    void appendRight(String part) {
        // This changes only the right name, so it can change how the pair compares.
        right.append(part);
    }

    /**
     * Compares this name pair with other name pair. The comparison order
     * is left name first of all. If the left names are equal right names are compared.
     * @param other Name pair to compare with
     * @param caseSensitive Set to true if left/right name comparison needs to be case-sensitive.
     * @return Comparison result.
     */
    int compareWith(NamePair other, boolean caseSensitive) {
        // The right names decide only when the left names compare equal.
        return compareNames(left.getText(), right.getText(), other.left.getText(), other.right.getText(), caseSensitive);
    }
    
    /**
     * Compares two pairs of names as a cortege. 
     * @param l1 First element of the first name
     * @param r1 Second element of the first name
     * @param l2 First element of the second name
     * @param r2 Second element of the second name
     * @param caseSensitive Set to true in case of case sensitive comparison.
     * @return Comparison result.
     */
    static int compareNames(String l1, String r1, String l2, String r2, boolean caseSensitive) {
        // For example, ("a", "z") against ("b", "a") is decided by the left names alone. ("A",
        // "x") against ("a", "y") without case sensitivity ties on the left, so "x" against "y"
        // decides.
        final int left = caseSensitive ? 
                TextBuffer.compareCaseSensitive(l1, l2) : 
                    TextBuffer.compareIgnoreCase(l1, l2);
        if (left != 0) return left;
        return caseSensitive ? 
                TextBuffer.compareCaseSensitive(r1, r2) :
                    TextBuffer.compareIgnoreCase(r1, r2);
    }
}
