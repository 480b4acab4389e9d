/*
 * Reads individual settings lazily. Each getter looks up its value on the first call, converts it,
 * and caches the result in a nullable wrapper field, so later changes to the source are not seen.
 * Values that fail to convert fall back to fixed defaults instead of throwing. getLocale is the
 * exception and may pass on a CoreException.
 */
package MelriRo;

import java.util.Locale;

/**
	This class reads settings and caches them; if a setting is not set or invalid it returns the default value.
 */
public class SettingsReader {
	private SettingSource source;
		
	/**
	 * A null field means the setting has not been read yet; once filled, it is never read again.
	 */
	private Integer verbosity;
	private Boolean queryPassthrough;
	private Boolean disableTelemetry;
	private Boolean realDb;
	private Boolean upperCaseIdentifiers;
	private Locale locale;
	
	public SettingsReader(SettingSource source)
	{
		this.source = source;
	}
			
	public int getVerbosity()
	{
		if (this.verbosity == null)
		{			
			String data = this.source.get("Verbosity");
	
			try 
			{
				this.verbosity = Utils.toInt(data, 1);
			} 
			catch (CoreException e)
			{
				this.verbosity = 1;
			}
		}
		
		return this.verbosity;
	}
	
	public boolean isQueryPassthrough()
	{
		if (this.queryPassthrough == null)
		{
			// The key name is itself looked up first, so an alternative name can stand in for
			// QueryPassthrough.
			String data = this.source.get(this.source.lookup(SettingKey.QueryPassthroughAlternativeName, "QueryPassthrough"));
	
			try 
			{
				this.queryPassthrough = Utils.toBoolean(data, false);
			} 
			catch (CoreException e)
			{
				this.queryPassthrough = false;
			}
		}
		
		return this.queryPassthrough;
	}
	
	public boolean isTelemetryDisabled()
	{
		if (this.disableTelemetry == null)
		{
			String data = this.source.get("DisableTelemetry");
	
			// An empty setting falls back to the DisableTelemetry property, and that property
			// defaults to false.
			if (Utils.isNullOrEmpty(data))
				data = Utils.getProperty("DisableTelemetry", "false");
	
			try 
			{
				this.disableTelemetry = Utils.toBoolean(data, false);
			} 
			catch (CoreException e)
			{
				this.disableTelemetry = false;
			}
		}
		
		return this.disableTelemetry;
	}
	
	public boolean isRealDb()
	{
		if (this.realDb == null)
		{
			// Read from GlobalSettings rather than from this reader's source; it compares the
			// value with TRUE.
			this.realDb = Utils.sameText(GlobalSettings.get("RealDB"), "TRUE");
		}

		return this.realDb;
	}

	public boolean isUpperCaseIdentifiers()
	{
		if (this.upperCaseIdentifiers == null)
			this.upperCaseIdentifiers = this.source.getBoolean("UpperCaseIdentifiers", false);
			
		return this.upperCaseIdentifiers;
	}
	
	public Locale getLocale() throws CoreException
	{
		if (this.locale == null)
		{		
			String cultureName = this.source.get("culture");
			
			// A blank culture setting falls back to the CultureName key lookup, which can give
			// null.
			if (Utils.isNullOrEmpty(cultureName))
			{
				cultureName = this.source.lookup(SettingKey.CultureName, null);
			}
			
			this.locale = LocaleUtils.toLocale(cultureName);
		}

		return this.locale;
	}	
}
