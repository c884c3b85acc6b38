package oracle.oats.exception;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

import oracle.oats.i18n.CommonResourceBundle;

/**
 * An exception whose description is a key of a resource bundle, formatted with its message parts
 * in the reader's locale. A description that is no key of the bundle is used as it stands.
 */
public abstract class AbstractInternationalizedException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final String m_bundle;

	private final String m_descriptionKey;

	private final Object[] m_messageParts;

	public AbstractInternationalizedException(String bundle, String descriptionKey,
			Object[] messageParts, Throwable cause)
	{
		super(descriptionKey, cause);
		m_bundle = bundle;
		m_descriptionKey = descriptionKey;
		m_messageParts = messageParts;
	}

	public Object[] getMessageParts()
	{
		return m_messageParts;
	}

	public String getErrorDescription(Locale locale)
	{
		String description = m_descriptionKey;
		try
		{
			description = CommonResourceBundle.getBundle(m_bundle).getString(m_descriptionKey, locale);
		}
		catch (MissingResourceException e)
		{
			// not a key: the description is plain text
		}
		if (description == null || m_messageParts == null || m_messageParts.length == 0)
			return description;
		return new MessageFormat(description, locale).format(m_messageParts);
	}

	@Override
	public String getMessage()
	{
		return getErrorDescription(Locale.getDefault());
	}

	@Override
	public String getLocalizedMessage()
	{
		return getMessage();
	}
}
