/*
 * Wraps one databank option value in a serializable holder whose subclasses fix the value's type:
 * a number, a string, or one of the UsageMode enums. The value is set once at construction and
 * read through getOptionValue.
 */
package oracle.oats.common.databank;

import java.io.Serializable;

/**
 * The value of one databank option, of the type the option takes.
 */
public abstract class UsageOption<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final T m_value;

	protected UsageOption(T value)
	{
		m_value = value;
	}

	public T getOptionValue()
	{
		return m_value;
	}

	@Override
	public String toString()
	{
		// String.valueOf prints "null" for a missing value rather than throwing.
		return String.valueOf(m_value);
	}

	public static class NumberOption extends UsageOption<Integer>
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The int is boxed to an Integer, so getOptionValue of a NumberOption never returns null.
		 */
		public NumberOption(int value)
		{
			super(value);
		}
	}

	public static class StringOption extends UsageOption<String>
	{
		private static final long serialVersionUID = 1L;

		public StringOption(String value)
		{
			super(value);
		}
	}

	public static class LoopingOption extends UsageOption<UsageMode.LoopingMode>
	{
		private static final long serialVersionUID = 1L;

		public LoopingOption(UsageMode.LoopingMode value)
		{
			super(value);
		}
	}

	public static class SelectionOption extends UsageOption<UsageMode.SelectionMode>
	{
		private static final long serialVersionUID = 1L;

		public SelectionOption(UsageMode.SelectionMode value)
		{
			super(value);
		}
	}

	public static class NextOption extends UsageOption<UsageMode.NextMode>
	{
		private static final long serialVersionUID = 1L;

		public NextOption(UsageMode.NextMode value)
		{
			super(value);
		}
	}

	public static class SourceTypeOption extends UsageOption<UsageMode.SourceType>
	{
		private static final long serialVersionUID = 1L;

		public SourceTypeOption(UsageMode.SourceType value)
		{
			super(value);
		}
	}
}
