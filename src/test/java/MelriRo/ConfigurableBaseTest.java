/*
 * Tests ConfigurableBase's string settings interface and the ConfigParam parser. configure with a
 * bare name returns the current value, while name=value sets it and returns an empty string. Names
 * are matched ignoring case and some have aliases, and bad values or unknown names throw
 * ComponentException with code 202.
 */
package MelriRo;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConfigurableBaseTest {

    @Test
    public void configure() {
        // The empty anonymous subclass is only there so the class can be instantiated here.
        ConfigurableBase base = new ConfigurableBase(new Object()) {};
        base.setCharsetMode(0);
        assertEquals("UTF-8", base.configure("charset"));
        // charset and encoding read the same setting: after charset is set, encoding returns
        // ISO-8859-1.
        assertEquals("", base.configure("charset=ISO-8859-1"));
        assertEquals("ISO-8859-1", base.configure("encoding"));
        // The hex value 0x1 is accepted and read back in decimal as 1, through a name differing
        // only in case.
        base.configure("charsetmode=0x1");
        assertEquals("1", base.configure("CharsetMode"));
        // usePlatformSecurityApi is static and so shared by every instance; the test saves it and
        // restores it in finally, so other tests see it unchanged.
        boolean saved = ConfigurableBase.usePlatformSecurityApi;
        try {
            base.configure("UsePlatformSecurityAPI=no");
            // Setting the platform flag to no makes UseManagedSecurityAPI read true, so the two
            // names give opposite views of one flag.
            assertEquals("true", base.configure("UseManagedSecurityAPI"));
        } finally {
            ConfigurableBase.usePlatformSecurityApi = saved;
        }
        assertError(base, "UsePlatformSecurityAPI=maybe", "Error parsing boolean value \"UsePlatformSecurityAPI\": [maybe]");
        assertError(base, "charsetmode=12x", "Error parsing integer value \"charsetmode\": [12x]");
        assertError(base, "charset=no-such-charset", "Unsupported charset \"no-such-charset\".");
        assertError(base, "Colour=red", "Unknown config property name \"Colour\".");
    }

    private static void assertError(ConfigurableBase base, String setting, String message) {
        try {
            base.configure(setting);
            fail(setting);
        } catch (ComponentException e) {
            assertEquals(202, e.getCode());
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void paramQuotingEscapesSubscripts() {
        // Surrounding spaces are trimmed, the bracketed subscript [ 2 ] is dropped from the key,
        // and with true as the second argument the backslash escapes in the quoted value are
        // decoded.
        ConfigParam p = new ConfigParam(" Names[ 2 ]Tail = \"a\\tb\\\"c\" ", true);
        assertEquals("NamesTail", p.getKey());
        assertEquals("a\tb\"c", p.getValue());
        assertEquals(255, new ConfigParam("n=0xFF").getIntValue());
        assertTrue(new ConfigParam("flag").isValueless());
        // Through the one-argument constructor the escape is kept, so \t stays two characters.
        assertEquals("a\\tb", new ConfigParam("k=\"a\\tb\"").getValue());
    }
}
