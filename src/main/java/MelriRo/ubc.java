package MelriRo;

/**
 * Prints the usage and every option with its description.
 */
public class ubc {

    public void a(String command, hqc options) {
        StringBuilder sb = new StringBuilder("usage: " + command + " [options]" + System.lineSeparator());
        for (gqc o : options.options) {
            String names = (o.shortName == null || o.shortName.isEmpty() ? "    " : " -" + o.shortName + ",") + "--" + o.longName;
            if (o.hasArg) {
                names += o.optionalArg ? " [<" + o.argName + ">]" : " <" + o.argName + ">";
            }
            sb.append(String.format(" %-40s %s%n", names, o.description));
        }
        System.out.print(sb);
    }
}
