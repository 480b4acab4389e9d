/*
 * Builds SettingsReader instances over plain name/value maps and checks how each setting is
 * parsed. This covers the defaults used for missing or malformed values, overrides from system
 * properties, and locale lookup.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;

public class SettingsReaderTest {

	/**
	 * settings alternates names and values; the optional SettingKey map supplies an alternative
	 * passthrough name and a culture name.
	 */
	private static SettingsReader reader(String[] settings, String alternativeName, String culture) {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < settings.length; i += 2) values.put(settings[i], settings[i + 1]);
		Map<SettingKey, String> keys = new EnumMap<SettingKey, String>(SettingKey.class);
		if (alternativeName != null) keys.put(SettingKey.QueryPassthroughAlternativeName, alternativeName);
		if (culture != null) keys.put(SettingKey.CultureName, culture);
		return new SettingsReader(new SettingSource(values, keys));
	}

	@Test
	public void readsSettings() throws Exception {
		// Lower-case "verbosity" is still read, "Passthrough" counts only because it is registered
		// as the alternative name, and "yes" and "1" read as true.
		SettingsReader r = reader(new String[]{"verbosity", "3", "Passthrough", "yes", "Culture", "de_DE", "UpperCaseIdentifiers", "true", "DisableTelemetry", "1"}, "Passthrough", null);
		assertEquals(3, r.getVerbosity());
		assertTrue(r.isQueryPassthrough());
		assertEquals(Locale.GERMANY, r.getLocale());
		assertTrue(r.isUpperCaseIdentifiers());
		assertTrue(r.isTelemetryDisabled());
		// RealDB comes from a system property, which is cleared right away so other tests see the
		// default.
		System.setProperty("RealDB", "true");
		assertTrue(r.isRealDb());
		System.clearProperty("RealDB");
	}

	@Test
	public void missingAndBadValuesGiveDefaults() throws Exception {
		// Unparseable verbosity falls back to 1 and unrecognised booleans to false; fr-FR comes
		// through the CultureName key.
		SettingsReader bad = reader(new String[]{"Verbosity", "loud", "QueryPassthrough", "maybe", "UpperCaseIdentifiers", "sure", "DisableTelemetry", "perhaps"}, null, "fr-FR");
		assertEquals(1, bad.getVerbosity());
		assertFalse(bad.isQueryPassthrough());
		assertFalse(bad.isUpperCaseIdentifiers());
		assertFalse(bad.isTelemetryDisabled());
		assertEquals(Locale.FRANCE, bad.getLocale());
		assertFalse(bad.isRealDb());

		System.setProperty("DisableTelemetry", "true");
		try {
			assertTrue(reader(new String[0], null, null).isTelemetryDisabled());
		} finally {
			System.clearProperty("DisableTelemetry");
		}
		assertEquals(Locale.getDefault(), reader(new String[0], null, null).getLocale());
		try {
			// A culture that is not a valid locale raises CoreException naming the bad value.
			reader(new String[]{"culture", "12-!"}, null, null).getLocale();
			fail();
		} catch (CoreException e) {
			assertTrue(e.getMessage().contains("12-!"));
		}
	}
}
