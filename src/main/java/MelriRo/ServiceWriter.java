package MelriRo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base of the OData writers. The server sets the version, namespace and title, hands each entry
 * to writeEntry and ends the document with close. What a writer appends to output is sent to
 * the response by flush.
 */
public abstract class ServiceWriter {

    protected static final String _INDENT1 = "  ";
    protected static final String _INDENT2 = "    ";
    protected static final String _INDENT3 = "      ";

    protected StringBuilder output = new StringBuilder();
    protected boolean initialized = false;
    protected int _ODATAVersion = 4;
    protected String _NAMESPACE = null;
    protected String serviceTitle = null;

    public abstract void writeEntry(RequestContext context, ResourceEntry entry) throws DriverException;

    protected abstract void writeFooter(RequestContext context) throws DriverException;

    public void close(RequestContext context) throws DriverException {
        writeFooter(context);
        flush(context);
    }

    protected String getContentType(RequestContext context) throws DriverException {
        return "application/xml;charset=utf-8";
    }

    protected String functionImportTag() {
        return _ODATAVersion >= 4 ? "ActionImport" : "FunctionImport";
    }

    /**
     * Sends the output to the response, setting its content type before the first bytes.
     */
    protected void flush(RequestContext context) throws ProcessingException {
        ResourceEntry headers = context.getObject("_httpheaders");
        try {
            if (headers != null && headers.getProperty("Content-Type") == null) {
                headers.setHeader("Content-Type", getContentType(context));
            }
            context.output.write(output.toString().getBytes(StandardCharsets.UTF_8));
        } catch (DriverException | IOException e) {
            throw new ProcessingException("The response cannot be written: " + e.getMessage());
        }
        output.setLength(0);
    }

    protected void handleError(RequestContext context, ProcessingException e) throws ProcessingException {
        reportError(context, e);
        throw e;
    }

    protected void reportError(RequestContext context, ProcessingException e) {
    }
}
