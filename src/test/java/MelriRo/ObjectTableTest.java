/*
 * Checks that ObjectTable stores nothing for a null array, that a second put under a key makes a
 * new entry object, and that a removed key reads back as null.
 */
package MelriRo;

import static org.junit.Assert.*;

import org.junit.Test;

public class ObjectTableTest {

    @Test
    public void putReplaceGetRemove() {
        ObjectTable table = new ObjectTable();
        table.put(7, new Object[]{"a"});
        table.put(8, null);
        assertFalse(table.hasEntry(8));
        ObjectTableEntry first = table.getEntry(7);
        table.put(7, new Object[]{"b", 2});
        assertEquals("b", table.getEntry(7).objects[0]);
        assertNotSame(first, table.getEntry(7));
        table.remove(7);
        assertNull(table.getEntry(7));
    }
}
