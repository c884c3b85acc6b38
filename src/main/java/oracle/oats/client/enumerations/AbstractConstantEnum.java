package oracle.oats.client.enumerations;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import oracle.oats.exception.OperationFailedException;

/**
 * Base of the constant classes: each constant is a public static final field of its class, and
 * its string form is that field's name.
 */
public abstract class AbstractConstantEnum implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int m_value;

	protected AbstractConstantEnum()
	{
		this(0);
	}

	protected AbstractConstantEnum(int value)
	{
		m_value = value;
	}

	/**
	 * Looks a constant of the class up by its string form.
	 */
	public static AbstractConstantEnum toEnum(Class<?> enumClass, String name) throws OperationFailedException
	{
		for (Field field : enumClass.getFields())
		{
			if (field.getName().equals(name) && isConstant(field, enumClass))
			{
				try
				{
					return (AbstractConstantEnum) field.get(null);
				}
				catch (IllegalAccessException e)
				{
					break;
				}
			}
		}
		throw new OperationFailedException(enumClass.getName() + " has no constant " + name);
	}

	private static boolean isConstant(Field field, Class<?> enumClass)
	{
		int modifiers = field.getModifiers();
		return Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)
				&& enumClass.isAssignableFrom(field.getType());
	}

	@Override
	public String toString()
	{
		for (Field field : getClass().getFields())
		{
			try
			{
				if (isConstant(field, getClass()) && field.get(null) == this)
					return field.getName();
			}
			catch (IllegalAccessException e)
			{
				// not readable: not a constant of this class
			}
		}
		return getClass().getSimpleName() + "(" + m_value + ")";
	}
}
