package oracle.oats.common.databank;

import java.io.Serializable;

/**
 * The value of one databank option, of the type the option takes.
 */
public abstract class UsageOption implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected final Object m_value;

	protected UsageOption(Object value)
	{
		m_value = value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(m_value);
	}

	public static class NumberOption extends UsageOption
	{
		private static final long serialVersionUID = 1L;

		public NumberOption(int value)
		{
			super(value);
		}

		public int getOptionValue()
		{
			return (Integer) m_value;
		}
	}

	public static class StringOption extends UsageOption
	{
		private static final long serialVersionUID = 1L;

		public StringOption(String value)
		{
			super(value);
		}

		public String getOptionValue()
		{
			return (String) m_value;
		}
	}

	public static class LoopingOption extends UsageOption
	{
		private static final long serialVersionUID = 1L;

		public LoopingOption(UsageMode.LoopingMode value)
		{
			super(value);
		}

		public UsageMode.LoopingMode getOptionValue()
		{
			return (UsageMode.LoopingMode) m_value;
		}
	}

	public static class SelectionOption extends UsageOption
	{
		private static final long serialVersionUID = 1L;

		public SelectionOption(UsageMode.SelectionMode value)
		{
			super(value);
		}

		public UsageMode.SelectionMode getOptionValue()
		{
			return (UsageMode.SelectionMode) m_value;
		}
	}

	public static class NextOption extends UsageOption
	{
		private static final long serialVersionUID = 1L;

		public NextOption(UsageMode.NextMode value)
		{
			super(value);
		}

		public UsageMode.NextMode getOptionValue()
		{
			return (UsageMode.NextMode) m_value;
		}
	}

	public static class SourceTypeOption extends UsageOption
	{
		private static final long serialVersionUID = 1L;

		public SourceTypeOption(UsageMode.SourceType value)
		{
			super(value);
		}

		public UsageMode.SourceType getOptionValue()
		{
			return (UsageMode.SourceType) m_value;
		}
	}
}
