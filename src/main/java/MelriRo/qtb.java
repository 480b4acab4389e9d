package MelriRo;

/**
 * Parses "-x value", "--name value" and "--name=value"; an option with an optional argument takes the
 * next word only when it is not an option itself.
 */
public class qtb {

    public ptb a(hqc options, String[] args) throws cee {
        ptb line = new ptb();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            String name;
            String value = null;
            if (arg.startsWith("--")) {
                name = arg.substring(2);
                int eq = name.indexOf('=');
                if (eq > -1) {
                    value = name.substring(eq + 1);
                    name = name.substring(0, eq);
                }
            } else if (arg.startsWith("-") && arg.length() > 1) {
                name = arg.substring(1);
            } else {
                throw new cee("Unexpected argument: " + arg);
            }
            gqc option = options.get(name);
            if (option == null || (arg.startsWith("--") ? !name.equals(option.longName) : !name.equals(option.shortName))) {
                throw new cee("Unrecognized option: " + arg);
            }
            if (option.hasArg && value == null && i + 1 < args.length && !(option.optionalArg && args[i + 1].startsWith("-"))) {
                value = args[++i];
            }
            if (option.hasArg && value == null && !option.optionalArg) {
                throw new cee("Missing argument for option: " + arg);
            }
            if (!option.hasArg && value != null) {
                throw new cee("Option " + name + " takes no argument.");
            }
            line.put(option, value == null ? "" : value);
        }
        return line;
    }
}
