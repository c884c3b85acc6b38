package oracle.oats.common.databank;

import java.io.Serializable;

/**
 * How a databank is used: which record is taken next, in what order, and what happens when the
 * records run out.
 */
public class UsageMode implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Order in which records are taken. */
	public enum SelectionMode
	{
		SEQUENTIAL, RANDOM, RANDOM_UNIQUE
	}

	/** When the next record is taken. */
	public enum NextMode
	{
		EXPLICIT, ON_VARIABLE, ON_ITERATION, KEEP_FIRST_RECORD
	}

	/** What happens when the records run out. */
	public enum LoopingMode
	{
		LOOP_FOREVER, STOP_USER, SAME_RECORD
	}

	/** Where the records come from. */
	public enum SourceType
	{
		FILE, DATABASE
	}

	public static final SelectionMode DefaultSelectionMode = SelectionMode.SEQUENTIAL;
	public static final LoopingMode DefaultLoopingMode = LoopingMode.LOOP_FOREVER;
	public static final NextMode DefaultNextMode = NextMode.EXPLICIT;

	public NextMode nextMode;
	public SelectionMode selectionMode;
	public LoopingMode loopingMode;
	public SourceType sourceType;
	public int startRecord;
	public boolean m_useRange;
	public int m_rangeMin;
	public int m_rangeMax;
	public long randomSeedValue;
	public String advanceBy;

	private boolean m_keepIndividualCursors;

	public UsageMode()
	{
	}

	public void setSeed(long seed)
	{
		randomSeedValue = seed;
	}

	public void setKeepIndividualCursors(boolean keep)
	{
		m_keepIndividualCursors = keep;
	}

	public boolean getKeepIndividualCursors()
	{
		return m_keepIndividualCursors;
	}
}
