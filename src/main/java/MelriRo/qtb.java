package MelriRo;

/**
 * Parses "-x value" and "--name value"; an option with an optional argument takes the
 * next word only when it is not an option itself.
 */
public class qtb {

    public ptb a(hqc options, String[] args) throws cee {
        ptb line = new ptb();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            String name;
            String value = "";
            if (arg.startsWith("--")) {
                name = arg.substring(2);
            } else if (arg.startsWith("-") && arg.length() > 1) {
                name = arg.substring(1);
            } else {
                throw new cee("Unexpected argument: " + arg);
            }
            gqc option = options.get(name);
            if (option == null || (arg.startsWith("--") ? !name.equals(option.longName) : !name.equals(option.shortName))) {
                throw new cee("Unrecognized option: " + arg);
            }
            if (option.hasArg && i + 1 < args.length && !(option.optionalArg && args[i + 1].startsWith("-"))) {
                value = args[++i];
            } else if (option.hasArg && !option.optionalArg) {
                throw new cee("Missing argument for option: " + arg);
            }
            line.put(option, value);
        }
        return line;
    }
}
