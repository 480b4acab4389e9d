/*
 * Tests two OData writers by driving them as a server would. Each entry goes to writeEntry on one
 * RequestContext, close finishes the output, and the bytes are parsed back as namespace-aware XML.
 * The response headers live in the field headers, which write replaces on every call, so a test
 * reads the Content-Type the last writer set. Constructing a ConnectionContext changes what a
 * later service document puts into xml:base. ServiceDocumentWriter is checked under OData 2 and 4,
 * and MetadataWriter under 2, 3 and 4.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ODataWritersTest {

    /**
     * Replaced by every write call, so it always holds the header entry of the most recent
     * response.
     */
    private ResourceEntry headers;

    private static ResourceEntry entry(String... pairs) {
        ResourceEntry e = new ResourceEntry();
        for (int i = 0; i < pairs.length; i += 2) {
            // Splits on | with limit -1 so empty fields are kept. "Id|Born" adds Id then Born
            // under one name, and "|||" adds four empty values.
            for (String v : pairs[i + 1].split("\\|", -1)) {
                e.add(pairs[i], v);
            }
        }
        return e;
    }

    /** Runs a writer over the entries as the server does and parses the response back. */
    private Document write(ServiceWriter w, int version, ResourceEntry request, String accept, ResourceEntry... entries) throws Exception {
        // The version is a field on the writer and must be set before any entry is written.
        w._ODATAVersion = version;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RequestContext ctx = new RequestContext(request, out);
        // The same entry carries Accept in and the writer's Content-Type out.
        ctx.setObject("_httpheaders", headers = entry("Accept", accept));
        for (ResourceEntry e : entries) {
            w.writeEntry(ctx, e);
        }
        w.close(ctx);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the getElementsByTagNameNS checks below.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
    }

    private Document service(int version, String accept, String... request) throws Exception {
        // Two collections are expected, so kind is matched without regard to case: entityset and
        // EntitySet both count.
        return write(new ServiceDocumentWriter(), version, entry(request), accept, entry("odata:kind", "entityset", "odata:name", "Orders"),
                entry("odata:kind", "EntitySet", "odata:name", "Customers"), entry("odata:kind", "singleton", "odata:name", "Me"));
    }

    /**
     * Returns the attribute of the first element with this local name, in any namespace, whose
     * Name matches. An empty name matches elements with no Name attribute, since DOM getAttribute
     * returns an empty string for those.
     */
    private static String attr(Document doc, String tag, String name, String attr) {
        for (int i = 0; i < doc.getElementsByTagNameNS("*", tag).getLength(); i++) {
            Element e = (Element) doc.getElementsByTagNameNS("*", tag).item(i);
            if (e.getAttribute("Name").equals(name)) {
                return e.getAttribute(attr);
            }
        }
        return null;
    }

    @Test
    public void serviceDocument() throws Exception {
        LinkedHashMap<String, String> settings = new LinkedHashMap<>();
        settings.put("Server", "localhost");
        settings.put("Port", "10000");
        // The settings become part of the base URL. With the link .../api.rsc/Orders?$top=1, the
        // path after .rsc/ and the query are dropped and @Server=localhost;Port=10000/ is
        // appended.
        new ConnectionContext(settings);
        Document doc = service(4, "application/atomsvc+xml", "odata:link", "http://localhost:8080/api.rsc/Orders?$top=1");
        assertEquals("http://localhost:8080/api.rsc/@Server=localhost;Port=10000/", doc.getDocumentElement().getAttribute("xml:base"));
        assertEquals(2, doc.getElementsByTagNameNS("http://www.w3.org/2007/app", "collection").getLength());
        assertEquals(1, doc.getElementsByTagNameNS("http://docs.oasis-open.org/odata/ns/metadata", "singleton").getLength());
        assertEquals("application/atomsvc+xml;charset=utf-8", headers.getProperty("Content-Type"));

        // OData 2 has no singletons; Accept asks for XML; the format wins over Accept.
        new ConnectionContext(new LinkedHashMap<>());
        doc = service(2, "application/atom+xml", "odata:link", "http://localhost/x.rsc");
        assertEquals("http://localhost/x.rsc/", doc.getDocumentElement().getAttribute("xml:base"));
        assertEquals(0, doc.getElementsByTagNameNS("*", "singleton").getLength());
        assertEquals("application/xml;charset=utf-8", headers.getProperty("Content-Type"));
        // The quote and angle bracket come back unchanged after parsing, so the writer must have
        // escaped them in the attribute.
        assertEquals("http://localhost/a\"b<c.rsc/", service(2, "*/*", "odata:link", "http://localhost/a\"b<c.rsc").getDocumentElement().getAttribute("xml:base"));
        // odata:format=xml takes precedence over an Accept of application/atomsvc+xml.
        service(4, "application/atomsvc+xml", "odata:link", "http://localhost/x.rsc", "odata:format", "xml");
        assertEquals("application/xml;charset=utf-8", headers.getProperty("Content-Type"));
        // No entries: close writes the header too.
        assertEquals("service", write(new ServiceDocumentWriter(), 4, entry("odata:link", "http://localhost/x.rsc"), "*/*").getDocumentElement().getLocalName());
    }

    private Document metadata(int version) throws Exception {
        // Nine flags, one for each column after Id; swapping false for true gives the nullable
        // list. Relationships are name:target:multiplicity, where a multiplicity of 1 points at
        // one Customers and * gives a collection of Orders.
        String no = "false|false|false|false|false|false|false|false|false";
        return write(new MetadataWriter(), version, new ResourceEntry(), "*/*",
                entry("odata:table", "Orders", "odata:cname", "Id|Born|Updated|Big|Price|Active|Amount|Photo|Uid|Customer Id",
                        "odata:cdatatype", "int|date|datetime|long|double|bool|decimal|binary|guid|string",
                        "odata:iskey", "true|" + no, "odata:isnullable", "false|" + no.replace("false", "true"),
                        "odata:csize", "|||||||||", "odata:relationships", "||||||||Owner:Customers:1|Customer:Customers:1"),
                entry("odata:table", "Customers", "odata:cname", "Id", "odata:cdatatype", "int", "odata:iskey", "true",
                        "odata:isnullable", "false", "odata:csize", "", "odata:relationships", "Orders:Orders:*"),
                entry("odata:type", "singleton", "odata:table", "Me", "odata:cname", "Id", "odata:cdatatype", "int", "odata:iskey", "true",
                        "odata:isnullable", "true", "odata:csize", "", "odata:relationships", ""),
                entry("odata:type", "action", "odata:action", "Refresh", "odata:pname", "Table|Rows", "odata:prequired", "true|false",
                        "odata:pmode", "input|output"));
    }

    @Test
    public void metadata() throws Exception {
        Document doc = metadata(4);
        assertEquals(1, doc.getElementsByTagNameNS("http://docs.oasis-open.org/odata/ns/edm", "Schema").getLength());
        assertEquals("Id", attr(doc, "PropertyRef", "Id", "Name"));
        // Pairs of column name and expected Edm type; the space in Customer Id becomes an
        // underscore.
        String types = "Born Edm.Date Updated Edm.DateTimeOffset Id Edm.Int32 Big Edm.Int64 Price Edm.Double Active Edm.Boolean "
                + "Amount Edm.Decimal Photo Edm.Binary Uid Edm.Guid Customer_Id Edm.String";
        for (int i = 0; i < types.split(" ").length; i += 2) {
            assertEquals(types.split(" ")[i + 1], attr(doc, "Property", types.split(" ")[i], "Type"));
        }
        assertEquals("ServiceDB.Customers", attr(doc, "NavigationProperty", "Customer", "Type"));
        assertEquals("Collection(ServiceDB.Orders)", attr(doc, "NavigationProperty", "Orders", "Type"));
        assertEquals("ServiceDB.Me", attr(doc, "Singleton", "Me", "Type"));
        assertEquals("ServiceDB.Refresh", attr(doc, "ActionImport", "Refresh", "Action"));
        assertEquals("false", attr(doc, "Parameter", "Table", "Nullable"));
        // ReturnType has no Name, so the empty name finds it; the action's output parameter yields
        // a collection of a generated RefreshOutput type.
        assertEquals("Collection(ServiceDB.RefreshOutput)", attr(doc, "ReturnType", "", "Type"));

        // Each string is the version digit, a space, then the EDM namespace that version uses.
        for (String ns : new String[] { "2 http://schemas.microsoft.com/ado/2007/05/edm", "3 http://schemas.microsoft.com/ado/2009/11/edm" }) {
            doc = metadata(Integer.parseInt(ns.substring(0, 1)));
            assertEquals(1, doc.getElementsByTagNameNS(ns.substring(2), "Schema").getLength());
            // In versions 2 and 3 a navigation property names its Association through Relationship
            // instead of a Type.
            assertEquals("ServiceDB.ServiceDB_Orders_Customer_1", attr(doc, "NavigationProperty", "Customer", "Relationship"));
            assertEquals(3, doc.getElementsByTagNameNS("*", "Association").getLength()); // those of every column
            // Versions 2 and 3 list the singleton as an entity set.
            assertEquals("ServiceDB.Me", attr(doc, "EntitySet", "Me", "EntityType"));
            // An input parameter gets Mode In.
            assertEquals("In", attr(doc, "Parameter", "Table", "Mode"));
            assertEquals("Collection(ServiceDB.RefreshOutput)", attr(doc, "FunctionImport", "Refresh", "ReturnType"));
        }
        // Metadata with no entries still contains an entity container.
        assertEquals(1, write(new MetadataWriter(), 2, new ResourceEntry(), "*/*").getElementsByTagNameNS("*", "EntityContainer").getLength());
    }
}
