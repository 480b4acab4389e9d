/*
 * Writes an Atom-style XML service document with one workspace that lists resources as linked
 * elements. The first call to writeEntry or writeFooter runs initBaseUri, which sets the
 * initialized flag, works out the xml:base URI and writes the header, so the header always comes
 * before any entry or footer text. An entry of kind entityset adds a collection element, a
 * singleton adds a metadata:singleton element only for OData 4 or later, and any other entry adds
 * nothing but still flushes.
 */
package MelriRo;

public class ServiceDocumentWriter extends ServiceWriter {

    protected String baseUri = "";

    @Override
    public void writeEntry(RequestContext context, ResourceEntry entry) throws DriverException {
        if (!initialized) {
            initBaseUri(context);
        }

        // The kind is compared in lower case, so "EntitySet" and "entityset" both produce a
        // collection.
        if (entry != null && !StringUtil.isEmpty(entry.getProperty("odata:kind")) && !StringUtil.isEmpty(entry.getProperty("odata:name"))
                && entry.getProperty("odata:kind").toLowerCase().equals("entityset")) {

            writeCollection(entry.getProperty("odata:name"));
        } else if (entry != null && !StringUtil.isEmpty(entry.getProperty("odata:kind")) && !StringUtil.isEmpty(entry.getProperty("odata:name"))
                && entry.getProperty("odata:kind").toLowerCase().equals("singleton") && _ODATAVersion >= 4) {

            writeLink("metadata:singleton", entry.getProperty("odata:name"));
        }
        flush(context);
    }

    protected void writeHeader(String title) {

        output.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n");
        output.append("<service xml:base=\"");

        if (title == null) {
            title = "Default";
        }

        output.append(baseUri == null ? "" : TextUtil.escapeXml(baseUri));

        output.append("\" ");
        output.append("xmlns:atom=\"http://www.w3.org/2005/Atom\" ");
        output.append("xmlns:app=\"http://www.w3.org/2007/app\" ");

        // The metadata namespace is declared only for OData 4 or later, the same condition under
        // which writeEntry emits singleton elements.
        if (_ODATAVersion >= 4) {
            output.append("xmlns:metadata=\"").append("http://docs.oasis-open.org/odata/ns/metadata").append("\" ");
            output.append("metadata:context=\"$metadata\" ");
        }

        output.append("xmlns=\"http://www.w3.org/2007/app\">\r\n");
        output.append(_INDENT1 + "<workspace>\r\n");
        output.append(_INDENT2 + "<atom:title>" + title + "</atom:title>\r\n");
    }

    protected void writeCollection(String name) {
        writeLink("collection", name);
    }

    /**
     * The escaped href is written twice, once as the href attribute and once as the atom:title
     * text.
     */
    protected void writeLink(String tag, String href) {
        output.append(_INDENT2 + "<" + tag + " href=\"");

        output.append(TextUtil.escapeXml(href));

        output.append("\">\r\n");
        output.append(_INDENT3 + "<atom:title>");
        output.append(TextUtil.escapeXml(href));
        output.append("</atom:title>\r\n");
        output.append(_INDENT2 + "</" + tag + ">\r\n");
    }

    protected void initBaseUri(RequestContext context) throws DriverException {
        initialized = true;

        ResourceEntry entry = context.getEntry();

        baseUri = entry.getProperty("rss:link");

        // An odata:link property replaces the rss:link value; without one, the rss:link value is
        // used as it stands.
        if (entry != null && entry.getProperty("odata:link") != null) {
            baseUri = entry.getProperty("odata:link");

            if (baseUri == null) {
                baseUri = "";
            }

            // Cut the link right after the ".rsc" resource part.
            int start = baseUri.indexOf(".rsc");

            if (start > -1) {
                baseUri = baseUri.substring(0, start + 4) + "/";
            }

            String connectionString = ConnectionStrings.format(ConnectionContext.current());

            if (!StringUtil.isEmpty(connectionString)) {
                baseUri += '@' + connectionString + '/';
            }
        }

        writeHeader(serviceTitle);
        flush(context);
    }

    @Override
    protected String getContentType(RequestContext context) throws DriverException {
        // An explicit odata:format takes precedence over the Accept header; only "xml" or
        // "application/atom+xml", in any case, select plain XML.
        String format = context.getEntry().getProperty("odata:format");

        if (TextUtil.isEmpty(format)) {
            ResourceEntry headers = context.getObject("_httpheaders");

            String acceptType = headers.getProperty("Accept");

            if (!TextUtil.isEmpty(acceptType))
            {
                if (acceptType.indexOf("application/xml") > -1 || acceptType.indexOf("application/atom+xml") > -1) {
                    return "application/xml;charset=utf-8";
                }

                return "application/atomsvc+xml;charset=utf-8";
            }

            return "application/atomsvc+xml;charset=utf-8";
        } else if (format.equalsIgnoreCase("xml") || format.equalsIgnoreCase("application/atom+xml")) {
            return "application/xml;charset=utf-8";
        } else {
            return "application/atomsvc+xml;charset=utf-8";
        }
    }

    @Override
    protected void writeFooter(RequestContext context) throws DriverException {
        // Initializing here writes the header even when no entry was written, so the closing
        // elements always follow the opening ones.
        if (!initialized) {
            initBaseUri(context);
        }
        output.append(_INDENT1 + "</workspace>\r\n");
        output.append("</service>\r\n");
    }
}
