package MelriRo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An ini file: [section] lines, then "key = value" lines; ';' and '#' start comments.
 * Section and key names are matched ignoring case.
 */
public class IniFile {

    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    /** Loads the file. */
    public static IniFile load(String path) throws IOException {
        IniFile ini = new IniFile();
        Map<String, String> section = null;
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                section = new LinkedHashMap<>();
                ini.sections.put(line.substring(1, line.length() - 1).trim().toLowerCase(), section);
            } else if (section != null) {
                int eq = line.indexOf('=');
                String value = eq < 0 ? "" : line.substring(eq + 1).trim();
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                section.put(eq < 0 ? line : line.substring(0, eq).trim(), value);
            }
        }
        return ini;
    }

    /** Has the section. */
    public boolean hasSection(String section) {
        return sections.containsKey(section.toLowerCase());
    }

    /** The key's value in the section, or null. */
    public String getValue(String section, String key) {
        Map<String, String> keys = sections.get(section.toLowerCase());
        if (keys != null) {
            for (Map.Entry<String, String> e : keys.entrySet()) {
                if (e.getKey().equalsIgnoreCase(key)) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    /** The section's keys in file order. */
    public Vector<String> getKeys(String section) {
        Map<String, String> keys = sections.get(section.toLowerCase());
        return keys == null ? null : new Vector<>(keys.keySet());
    }
}
