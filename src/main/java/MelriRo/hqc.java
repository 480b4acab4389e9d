package MelriRo;

import java.util.ArrayList;
import java.util.List;

/**
 * The set of options a command line may hold.
 */
public class hqc {

    final List<gqc> options = new ArrayList<>();

    public void a(gqc option) {
        options.add(option);
    }

    /** The option named by a short name or long name, or null. */
    gqc get(String name) {
        for (gqc o : options) {
            if (name.equals(o.shortName) || name.equals(o.longName)) {
                return o;
            }
        }
        return null;
    }
}
