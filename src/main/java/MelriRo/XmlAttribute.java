/*
 * Holds an attribute's prefix, empty by default, its name and its value; only the name has a
 * getter.
 */
package MelriRo;

class XmlAttribute {
   String prefix = "";
   String name;
   String value;

   public String getName() {
      return this.name;
   }
}
