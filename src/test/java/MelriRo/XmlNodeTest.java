/*
 * Tests XmlNode's path-based getters and setters and its XML output, parsing that output back with
 * the JDK DOM parser to prove it is escaped. It also checks that CloneableNode renders its element
 * and copies it.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Element;

public class XmlNodeTest {

    @Test
    public void pathsAndEscapedXml() throws Exception {
        XmlNode root = new XmlNode("root", "");
        root.setValue("a", "x < y & z");
        root.setValue("a@x", "say \"hi\"");
        root.add(new XmlNode("b", "first"));
        root.add(new XmlNode("b", ""));
        // b[1] addresses the second b child, so indexes start at zero.
        root.setValue("b[1]", "second");
        assertEquals("x < y & z", root.getValue("a"));
        assertEquals("say \"hi\"", root.getValue("a@x"));
        assertEquals("second", root.getValue("b[1]"));
        // A missing child and an out-of-range index both read as empty text, while a missing
        // attribute reads as null.
        assertEquals("", root.getValue("c"));
        assertEquals("", root.getValue("b[2]"));
        assertNull(root.getValue("a@none"));

        StringBuffer sb = new StringBuffer();
        root.writeTo(sb);
        // A real XML parser reading the text back proves it is well-formed and that &, < and the
        // quotes were escaped.
        Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(sb.toString().getBytes("UTF-8"))).getDocumentElement();
        Element a = (Element) doc.getElementsByTagName("a").item(0);
        assertEquals("x < y & z", a.getTextContent());
        assertEquals("say \"hi\"", a.getAttribute("x"));
        assertEquals("second", doc.getElementsByTagName("b").item(1).getTextContent());
    }

    @Test
    public void cloneableNodeAppendsItsElement() throws Exception {
        XmlNode element = new XmlNode("n", "1 & 2");
        element.setAttribute("k", "v");
        Context context = new Context();
        CloneableNode node = new CloneableNode(element, context, new Settings());
        // Text is escaped as &amp; and each element line ends with CR LF.
        assertEquals("<n k=\"v\">1 &amp; 2</n>\r\n", node.appendTo(new StringBuilder()).toString());
        AbstractNode copy = node.copy();
        // After the copy the context holds two entries, and the copy owns a separate element that
        // renders the same.
        assertEquals(2, context.size());
        assertNotSame(element, copy.getElement());
        assertEquals("<n k=\"v\">1 &amp; 2</n>\r\n", ((CloneableNode) copy).appendTo(new StringBuilder()).toString());
    }
}
