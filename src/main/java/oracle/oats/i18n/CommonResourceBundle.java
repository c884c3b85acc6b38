/*
 * Keeps only a bundle name and looks the standard ResourceBundle up again on each read, so one
 * instance serves every locale.
 */
package oracle.oats.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A named resource bundle whose locale is chosen on each read.
 */
public class CommonResourceBundle
{
	private final String m_name;

	private CommonResourceBundle(String name)
	{
		m_name = name;
	}

	public static CommonResourceBundle getBundle(String name)
	{
		return new CommonResourceBundle(name);
	}

	public ResourceBundle getResourceBundle(Locale locale)
	{
		// A null locale falls back to the JVM's default locale.
		return ResourceBundle.getBundle(m_name, locale == null ? Locale.getDefault() : locale);
	}

	public String getString(String key, Locale locale)
	{
		// A missing key throws MissingResourceException, which AbstractInternationalizedException
		// catches to use the key as plain text.
		return getResourceBundle(locale).getString(key);
	}
}
