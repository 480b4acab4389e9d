package MelriRo;

import java.util.ArrayList;

/**
 * The parameter values of one execution, in marker order.
 */
public class ParameterList extends ArrayList<Parameter> {

    /** The parameter for marker "?" at position index, or the one named by "@name". */
    Parameter find(String marker, int index) {
        if (!marker.equals("?")) {
            for (Parameter parameter : this) {
                String name = parameter.getName();
                if (name != null && (name.startsWith("@") ? name : "@" + name).equalsIgnoreCase(marker)) {
                    return parameter;
                }
            }
        }

        return index < this.size() ? this.get(index) : null;
    }
}
