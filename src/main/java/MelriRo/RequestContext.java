/*
 * Holds one request's resource entry, objects stored by name, and the stream that
 * ServiceWriter.flush writes the response to. getEntry throws a ProcessingException when no entry
 * was given, and getObject returns null for a name never set.
 */
package MelriRo;

import java.io.OutputStream;
import java.util.Hashtable;

/**
 * One request: its resource entry, named objects such as "_httpheaders", and the response stream.
 */
public class RequestContext {

    private final ResourceEntry entry;
    private final Hashtable<String, ResourceEntry> objects = new Hashtable<>();
    final OutputStream output;

    public RequestContext(ResourceEntry entry, OutputStream output) {
        this.entry = entry;
        this.output = output;
    }

    public ResourceEntry getEntry() throws ProcessingException {
        if (entry == null) {
            throw new ProcessingException("The request has no resource entry.");
        }
        return entry;
    }

    public ResourceEntry getObject(String name) {
        return objects.get(name);
    }

    public void setObject(String name, ResourceEntry value) {
        objects.put(name, value);
    }
}
