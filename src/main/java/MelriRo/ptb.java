package MelriRo;

import java.util.Hashtable;

/**
 * A parsed command line: the options it holds, under their short and long names, with their values.
 */
public class ptb {

    final Hashtable<String, String> values = new Hashtable<>();

    void put(gqc option, String value) {
        for (String name : new String[] { option.shortName, option.longName }) {
            if (name != null && !name.isEmpty()) {
                values.put(name, value);
            }
        }
    }

    /** Has the option. */
    public boolean a(String name) {
        return values.containsKey(name);
    }

    /** The option's value ("" for an option without one). */
    public String b(String name) {
        return values.get(name);
    }
}
