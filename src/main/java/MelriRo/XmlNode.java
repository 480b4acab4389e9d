/*
 * A small mutable XML element tree: its child elements are the Vector's own elements, and each
 * node also keeps a separate list of attributes and a text value. getValue and setValue address a
 * child by tag name, optionally with a bracketed offset and an "@attribute" suffix, and setValue
 * creates missing children. writeTo serializes the node and its subtree into a StringBuffer as
 * start tag, content, then end tag, and clears the modified flag that setValue raises.
 */
package MelriRo;

import java.util.Vector;

class XmlNode extends Vector {
   private String tagName;
   private String textValue;
   /**
    * Set by setValue and cleared by writeTo and reset.
    */
   boolean modified;
   Vector attributes;
   Vector children;
   /**
    * Copied from each parent to its children while writing, so the whole subtree uses the root's
    * level.
    */
   public int indentLevel;

   public XmlNode(String tagName, String textValue) {
      this.tagName = "";
      this.textValue = "";
      this.modified = false;
      this.attributes = new Vector();
      this.children = new Vector();
      this.indentLevel = 0;
      this.tagName = tagName;
      this.textValue = textValue;
   }

   /**
    * Counts direct children with this exact tag and returns the count as a string, "0" when none
    * match.
    */
   public String countChildrenNamed(String name) {
      int count = 0;

      for(int i = 0; i < this.size(); ++i) {
         if (this.getChild(i).getTagName().equals(name)) {
            ++count;
         }
      }

      return "" + count;
   }

   // path is "child" or "child@attribute"
   public String getValue(String path) {
      String[] parts = DriverUtil.split(path, "@");
      XmlNode child = this.findChild(parts[0]);
      // A missing child gives an empty string, while a missing attribute on an existing child
      // gives null.
      if (child == null) {
         return "";
      } else {
         return parts.length > 1 ? child.getAttribute(parts[1]) : child.getTextValue();
      }
   }

   public void setValue(String path, String value) {
      String[] parts = DriverUtil.split(path, "@");
      XmlNode child = this.findChild(parts[0]);
      // A missing child is appended with the first path part as its tag, and then its text or
      // attribute is written.
      if (child == null) {
         child = new XmlNode(parts[0], "");
         this.add(child);
      }

      if (parts.length > 1) {
         child.setAttribute(parts[1], value);
      } else {
         child.setTextValue(value);
      }

      this.modified = true;
   }

   public String getTagName() {
      return this.tagName;
   }

   public String getTextValue() {
      return this.textValue;
   }

   public void setTextValue(String textValue) {
      this.textValue = textValue;
   }

   public String getAttribute(String name) {
      XmlAttribute attribute = this.findAttribute(name);
      // Lookup is a linear scan by exact name, and the first match wins.
      return attribute == null ? null : attribute.value;
   }

   private XmlAttribute findAttribute(String name) {
      for(int i = 0; i < this.attributes.size(); ++i) {
         if (((XmlAttribute)this.attributes.elementAt(i)).getName().equals(name)) {
            return (XmlAttribute)this.attributes.elementAt(i);
         }
      }

      return null;
   }

   public void setAttribute(String name, String value) {
      XmlAttribute attribute = this.findAttribute(name);
      if (attribute == null) {
         // New attributes are appended, so output keeps insertion order.
         this.attributes.add(attribute = new XmlAttribute());
         attribute.name = name;
      }

      attribute.value = value;
   }

   public XmlNode getChild(int index) {
      return (XmlNode)this.elementAt(index);
   }

   // a name like "tag[n]" selects the n-th sibling after the first child named "tag"
   public XmlNode findChild(String name) {
      for(int i = 0; i < this.size(); ++i) {
         XmlNode child = this.getChild(i);
         if (child.getTagName().equals(name)) {
            return child;
         }

         // For example, with children a, b, b, c, the name "b[1]" first matches the prefix at i =
         // 1 and returns the child at 1 + 1 = 2, whatever its tag. An offset past the end gives
         // null, and a non-numeric offset throws NumberFormatException.
         if (name.startsWith(child.getTagName() + "[") && name.endsWith("]")) {
            int index = i + Integer.parseInt(name.substring(name.indexOf("[") + 1, name.length() - 1));
            return index < this.size() ? this.getChild(index) : null;
         }
      }

      return null;
   }

   public void writeStartTag(StringBuffer buffer) {
      // Tags beginning with image/ (case-sensitive) or textinput/ (any case) write nothing here,
      // in writeContent or in writeEndTag, so their whole subtree is left out.
      if (!this.tagName.startsWith("image/") && !this.tagName.toLowerCase().startsWith("textinput/")) {
         buffer.append("<" + this.tagName);
         this.writeAttributes(buffer);
         if (this.hasContent()) {
            // Text continues on the same line as the start tag, while a node with only children
            // breaks the line first. A node with neither self-closes, which is why writeEndTag
            // also checks hasContent.
            buffer.append(this.textValue.length() > 0 ? ">" : ">\r\n");
         } else {
            buffer.append("/>\r\n");
         }
      }

   }

   public boolean hasContent() {
      return this.textValue.length() > 0 || this.size() > 0;
   }

   public void writeAttributes(StringBuffer buffer) {
      for(int i = 0; i < this.attributes.size(); ++i) {
         XmlAttribute attribute = (XmlAttribute)this.attributes.elementAt(i);
         buffer.append(" ");
         if (attribute.prefix.length() > 0) {
            buffer.append(attribute.prefix + ":");
         }

         // Attribute values are escaped with double quotes turned into &quot;.
         buffer.append(attribute.name + "=\"" + escapeXml(attribute.value, true) + "\"");
      }

   }

   public void writeEndTag(StringBuffer buffer) {
      if (!this.tagName.startsWith("image/") && !this.tagName.toLowerCase().startsWith("textinput/")) {
         if (this.hasContent()) {
            buffer.append("</" + this.tagName + ">\r\n");
         }

      }
   }

   public void writeContent(StringBuffer buffer) {
      if (!this.tagName.startsWith("image/") && !this.tagName.toLowerCase().startsWith("textinput/")) {
         if (this.hasContent()) {
            // text is escaped only when indentLevel is 0
            buffer.append(this.indentLevel == 0 ? escapeXml(this.textValue, false) : this.textValue);

            for(int i = 0; i < this.size(); ++i) {
               this.getChild(i).setIndent(this.indentLevel);
               this.getChild(i).writeTo(buffer);
            }

         }
      }
   }

   public void setIndent(int indentLevel) {
      this.indentLevel = indentLevel;
   }

   // quotes are escaped only inside attribute values
   private static String escapeXml(String text, boolean inAttribute) {
      // For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot; in an attribute and a&lt;b &amp;
      // "c" in text.
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         switch (ch) {
            case '\t':
            case '\n':
            case '\r':
            case ' ':
               buffer.append(ch);
               break;
            case '"':
               if (inAttribute) {
                  buffer.append("&quot;");
               } else {
                  buffer.append(ch);
               }
               break;
            case '&':
               buffer.append("&amp;");
               break;
            case '<':
               buffer.append("&lt;");
               break;
            case '>':
               buffer.append("&gt;");
               break;
            default:
               buffer.append(ch);
               break;
         }
      }

      return buffer.toString();
   }

   public void writeTo(StringBuffer buffer) {
      this.writeStartTag(buffer);
      this.writeContent(buffer);
      this.writeEndTag(buffer);
      // Clears only this node's flag; each child written inside writeContent clears its own.
      this.modified = false;
   }

   public void reset() {
      this.clear();
      this.attributes.clear();
      this.children.clear();
      // Only a node tagged item loses its tag name; other nodes keep theirs.
      if (this.tagName.equals("item")) {
         this.tagName = "";
      }

      this.textValue = "";
      this.modified = false;
   }

   @Override
   public Object clone() {
      // Vector cloning gives a new element array that holds the same child nodes, and the clone
      // shares the attributes and children Vectors with the original.
      return super.clone();
   }
}
