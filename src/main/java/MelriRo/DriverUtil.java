package MelriRo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DriverUtil extends StringUtil {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** File exists. */
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /** Splits at the separator. */
    public static String[] split(String s, String separator) {
        return s == null ? new String[0] : s.split(java.util.regex.Pattern.quote(separator));
    }

    /** The file extension with its dot, or "". */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** Appends a time-stamped line to the log file. */
    public static void appendToLog(String message, String file) throws IOException {
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message + System.lineSeparator());
        }
    }

    /** The connection string with the values of secret settings masked. */
    public static String maskSecrets(String connectionString) {
        return connectionString.replaceAll("(?i)((?:password|pwd|secret|token|apikey)[^=;]*=)(\"[^\"]*\"|'[^']*'|[^;]*)", "$1********");
    }

    public static String defaultIfEmpty(String s, String defaultValue) {
        return isEmpty(s) ? defaultValue : s;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean containsText(String s, String part, boolean ignoreCase) {
        if (s == null || part == null)
            return false;
        return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
    }

    public static boolean contains(String[] values, String value) {
        for (String v : values)
            if (equalsIgnoreCase(v, value))
                return true;
        return false;
    }

    /** "true", "yes", "on" and "1" are true; an empty or unknown value gives the default. */
    public static boolean parseBoolean(String s, boolean defaultValue) {
        if (isEmpty(s))
            return defaultValue;
        s = s.trim().toLowerCase();
        if (s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("1"))
            return true;
        if (s.equals("false") || s.equals("no") || s.equals("off") || s.equals("0"))
            return false;
        return defaultValue;
    }

    /** The integer the text starts with ("10000,10001" gives 10000), or the default when there is none. */
    public static int parseInt(Object value, int defaultValue) {
        java.util.regex.Matcher number = java.util.regex.Pattern.compile("^\\s*([-+]?\\d+)").matcher(value == null ? "" : value.toString());
        try {
            return number.find() ? Integer.parseInt(number.group(1)) : defaultValue;
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static String toText(boolean value) {
        return value ? "true" : "false";
    }

    /** Splits at the separator and trims the parts, leaving out empty ones when asked. */
    public static String[] splitTrimmed(String s, boolean skipEmpty, String separator) {
        java.util.List<String> parts = new java.util.ArrayList<String>();
        for (String part : split(s, separator)) {
            part = part.trim();
            if (!skipEmpty || part.length() > 0)
                parts.add(part);
        }
        return parts.toArray(new String[parts.size()]);
    }

    /** Replaces {0}, {1}, ... with the arguments. */
    public static String format(String pattern, String[] args) {
        for (int i = 0; i < args.length; i++)
            pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
        return pattern;
    }

    /** The text of an error. */
    public static String getErrorMessage(Exception ex) {
        return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
    }

    public static boolean hasCause(Throwable error, Class<? extends Throwable> type) {
        for (Throwable cause = error.getCause(); cause != null; cause = cause.getCause())
            if (type.isInstance(cause))
                return true;
        return false;
    }

    /** Waits on the lock (the caller holds it) for at most the given milliseconds. */
    public static void waitFor(Object lock, int millis) {
        try {
            lock.wait(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    public static String bytesToString(byte[] data) {
        return new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String getTempDirectory() {
        return System.getProperty("java.io.tmpdir");
    }

    public static void deleteFile(String path) {
        if (path != null)
            new File(path).delete();
    }

    /** A name compared without its quotes ([...], `...`, "...") and ignoring case. */
    public static String normalize(String name) {
        String s = name.trim();
        if (s.length() > 1 && ((s.startsWith("[") && s.endsWith("]")) || (s.startsWith("`") && s.endsWith("`")) || (s.startsWith("\"") && s.endsWith("\""))))
            s = s.substring(1, s.length() - 1);
        return s.toLowerCase();
    }
}
