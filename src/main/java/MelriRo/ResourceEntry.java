/*
 * Keeps a list of values for each property name. add appends a value, setHeader replaces all of a
 * name's values with one, and getProperty returns the first value, or null for an unknown name.
 */
package MelriRo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A resource entry: named properties, each holding one or more values.
 */
public class ResourceEntry {

    private final Hashtable<String, Vector<String>> values = new Hashtable<>();

    public void add(String name, String value) {
        getValues(name, true).add(value);
    }

    public void setHeader(String name, String value) {
        values.remove(name);
        add(name, value);
    }

    public String getProperty(String name) {
        Vector<String> v = values.get(name);
        return v == null ? null : v.get(0);
    }

    public Vector<String> getValues(String name, boolean create) {
        Vector<String> v = values.get(name);
        // Only with create set does a missing name get an empty list; otherwise null is returned.
        if (v == null && create) {
            v = new Vector<>();
            values.put(name, v);
        }
        return v;
    }
}
