/*
 * Replaces the five XML special characters with their entities and back, walking the paired CHARS
 * and ENTITIES arrays; a null value passes through as null.
 */
package oracle.oats.utilities;

/**
 * Escapes the XML special characters of a value, and restores them.
 */
public final class XmlEncoder
{
	private static final String[] CHARS = { "&", "<", ">", "\"", "'" };
	private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };

	private XmlEncoder()
	{
	}

	public static String xmlEncode(String value)
	{
		if (value == null)
			return null;
		// '&' is replaced first, so the entities added later are not escaped again: "<" becomes
		// "&lt;", not "&amp;lt;".
		for (int i = 0; i < CHARS.length; i++)
			value = value.replace(CHARS[i], ENTITIES[i]);
		return value;
	}

	public static String xmlDecode(String value)
	{
		if (value == null)
			return null;
		// Decoding runs in reverse and ends with "&amp;", so "&amp;lt;" decodes to "&lt;" rather
		// than "<".
		for (int i = CHARS.length - 1; i >= 0; i--)
			value = value.replace(ENTITIES[i], CHARS[i]);
		return value;
	}
}
