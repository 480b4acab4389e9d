package MelriRo;

/**
 * A command-line option, built in a chain: long name, argument, argument name, description, short name.
 */
public class gqc {

    String longName;
    String shortName;
    String argName;
    String description = "";
    boolean hasArg;
    boolean optionalArg;

    /** The long name (--name). */
    public gqc a(String name) {
        longName = name;
        return this;
    }

    /** Takes an argument. */
    public gqc a() {
        hasArg = true;
        return this;
    }

    /** The argument's name shown by the help. */
    public gqc b(String name) {
        argName = name;
        return this;
    }

    /** The argument may be left out. */
    public gqc b() {
        optionalArg = true;
        return this;
    }

    public gqc c(String text) {
        description = text;
        return this;
    }

    /** Ends an option that has no short name. */
    public gqc c() {
        shortName = null;
        return this;
    }

    /** Ends the option with its short name (-x). */
    public gqc d(String name) {
        shortName = name;
        return this;
    }
}
