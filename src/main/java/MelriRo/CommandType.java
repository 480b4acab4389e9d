/*
 * Classifies a SQL statement as INSERT, DELETE or OTHER by its leading keyword.
 */
package MelriRo;

import java.util.Locale;

public enum CommandType {
    INSERT, DELETE, OTHER;

    /** The kind of statement by its first word. */
    static CommandType of(String sql) {
        String text = sql.trim();
        int end = 0;
        // Only letters count, so "insert(" gives "INSERT", while a leading "(" or comment gives an
        // empty word and OTHER.
        while (end < text.length() && Character.isLetter(text.charAt(end))) {
            ++end;
        }

        // Locale.ROOT keeps upper-casing the same under any default locale.
        String word = text.substring(0, end).toUpperCase(Locale.ROOT);
        for (CommandType type : values()) {
            if (type.name().equals(word)) {
                return type;
            }
        }

        return OTHER;
    }
}
