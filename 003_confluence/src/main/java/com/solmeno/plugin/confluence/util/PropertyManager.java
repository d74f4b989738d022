package com.solmeno.plugin.confluence.util;

import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyManager
{
	private static final Logger logger = LoggerFactory.getLogger(PropertyManager.class);

	/**
	 * Loaded once when the class initialises. If there is no "Solmeno" bundle, getBundle throws and
	 * the class cannot be used.
	 */
	protected static final ResourceBundle solmenoPropsFile = ResourceBundle.getBundle("Solmeno");
	/**
	 * Runtime values take precedence over the file. This static map is shared by every caller.
	 */
	protected static HashMap<String,String> runtimeProps = new HashMap<String,String>();
	private static final PropertyManager instance = new PropertyManager();


	/**
	 * Prevent instances of this class - base off Singleton
	 */
	private PropertyManager() {}


	/**
	 * Singleton.
	 * Returns the singleton instance of the PropertyManager
	 * @return the singleton instance
	 */
	public static PropertyManager getInstance()
	{
		return instance;
	}
	
	/**
	 * Returns the property corresponding to the key.
	 * If the property is present in the runtime properties, that value will be returned.
	 * Otherwise, the property will be retrieved from the Solmeno.properties file.
	 * Spaces will be trimmed from the beginning and end of any property values retrieved.
	 * @param property - The property name that corresponds to a value in the Solmeno.properties file
	 * @return the trimmed property value, or null if not found
	 */
	public String getProperty(String property)
	{
		String val = null;
		// A key mapped to null at runtime falls through to the file.
		if (runtimeProps.get(property) != null)
		{
			val = (String) runtimeProps.get(property);
		}
		else
		{
			try
			{
				val = solmenoPropsFile.getString(property);
			}
			catch (MissingResourceException mre)
			{
				if(logger.isDebugEnabled())
					logger.debug("Couldn't find key: \"" + property + "\" in property file, return null");
			}
		}
		// Values from both sources are trimmed.
		if(val!=null)
			val = val.trim();
		return val;
	}
	
	/**
	 * Returns the boolean property corresponding to the key.
	 * If the property is present in the runtime properties, that value will be used.
	 * Otherwise, the property will be retrieved from the Solmeno.properties file.
	 * Spaces will be trimmed from the beginning and end of any property values retrieved.
	 *
	 * @param property The property name that corresponds to a value in the Solmeno.properties file.
	 * @return If the value of property is "true", then true is returned; Otherwise, false.
	 */
	public boolean getBooleanProperty(String property)
	{
		boolean val = false;
		String propertyValue = getProperty(property);

		// Only "true", in any case, gives true. "yes", "1", an empty value or a missing key all
		// give false.
		if ( propertyValue != null && propertyValue.length() > 0 )
		{
			if ( propertyValue.equalsIgnoreCase("true") )
			{
				val = true;
			}
		}

		return val;
	}
}
