/*
 * Serializable per-databank settings: an alias, start index, data usage type and record range,
 * each also copied into a UsageMode owned by the instance. Looping, selection, seed, next mode,
 * advance step, source type and cursor keeping are stored only in that UsageMode. getUsageMode
 * returns that same object, so later setters change what an earlier caller already holds.
 * setDataUsageMode translates the coarse usage type into UsageMode fields through
 * convertUsageTypeToUsageMode.
 */
package oracle.oats.client.databank;

import java.io.Serializable;

import oracle.oats.client.controller.ScriptInfo;
import oracle.oats.common.databank.UsageMode;

public class DatabankOptions implements Serializable{
	private static final long serialVersionUID = 1L;
	private String m_alias;
	private int m_startIndex;
	/**
	 * Until setDataUsageMode is called, this default is not translated into the UsageMode.
	 */
	private ScriptInfo.DataUsageType m_dataUsageMode = ScriptInfo.DataUsageType.LOOP_FOREVER;
	
	private boolean m_useRange = false;
	private int m_rangeMinimum = 1;
	/**
	 * -1 stays as given unless a STOP_AFTER_LAST_RECORD conversion turns it into Integer.MAX_VALUE
	 * inside the UsageMode.
	 */
	private int m_rangeMaximum = -1;
	
	private final UsageMode m_usageMode = new UsageMode();
	
	public DatabankOptions() {
	}

	public String getAlias() {
		return m_alias;
	}

	/**
	 * Set the alias for this bank.
	 * @param alias The alias for this bank
	 */
	public void setAlias(String alias) {
		this.m_alias = alias;
	}

	public int getStartIndex() {
		return m_startIndex;
	}

	/**
	 * Set the start index for this bank. The value of this index will be used
	 * when a case is initially started.
	 * @param startIndex The index to start with
	 */
	public void setStartIndex(int startIndex) {
		this.m_startIndex = startIndex;
		// The index is kept both here and as the UsageMode's start record.
		m_usageMode.startRecord = startIndex;
	}
	
	public ScriptInfo.DataUsageType getDataUsageMode() {
		return m_dataUsageMode;
	}

	public void setDataUsageMode(ScriptInfo.DataUsageType dataUsageType) {
		this.m_dataUsageMode = dataUsageType;
		// Conversion only writes the fields its usage type covers, so earlier values stay:
		// switching from LOOP_FOREVER to FIRST_RECORD_ONLY sets the next mode but leaves the
		// looping mode at LOOP_FOREVER.
		convertUsageTypeToUsageMode(this.m_dataUsageMode, this.m_usageMode);
	}

	/**
	 * Reports only this object's flag; a STOP_AFTER_LAST_RECORD conversion turns on the UsageMode
	 * range without changing it.
	 */
	public boolean isUseRange() {
		return m_useRange;
	}

	public void setUseRange(boolean useRange) {
		this.m_useRange = useRange;
		m_usageMode.m_useRange = m_useRange;
	}

	public int getRangeMinimum() {
		return m_rangeMinimum;
	}

	public void setRangeMinimum(int rangeMinimum) {
		this.m_rangeMinimum = rangeMinimum;
		m_usageMode.m_rangeMin = rangeMinimum;
	}

	public int getRangeMaximum() {
		return m_rangeMaximum;
	}

	public void setRangeMaximum(int rangeMaximum) {
		this.m_rangeMaximum = rangeMaximum;
		m_usageMode.m_rangeMax = rangeMaximum;
	}
	
	public UsageMode.LoopingMode getLoopingMode() {
		return m_usageMode.loopingMode;
	}
	
	/**
	 * A later setDataUsageMode call can overwrite this value.
	 */
	public void setLoopingMode(UsageMode.LoopingMode lm) {
		m_usageMode.loopingMode = lm;
	}
	
	public UsageMode.SelectionMode getSelectionMode() {
		return m_usageMode.selectionMode;
	}
	
	public void setSelectionMode(UsageMode.SelectionMode sm) {
		m_usageMode.selectionMode = sm;
	}
	
	public long getSeed() {
		return m_usageMode.randomSeedValue;
	}
	
	public void setSeed(long seed) {
		m_usageMode.randomSeedValue = seed;
	}
	
	public UsageMode.NextMode getNextMode() {
		return m_usageMode.nextMode;
	}
	
	public void setNextMode(UsageMode.NextMode nm) {
		m_usageMode.nextMode = nm;
	}
	
	public String getNextAdvanceBy() {
		return m_usageMode.advanceBy;
	}
	
	public void setNextAdvanceBy(String advanceBy) {
		m_usageMode.advanceBy = advanceBy;
	}
	
	public UsageMode.SourceType getSourceType() {
		return m_usageMode.sourceType;
	}
	
	public void setSourceType(UsageMode.SourceType mode) {
		m_usageMode.sourceType = mode;
	}
	
	public void setKeepIndividualCursors(boolean keep) {
		m_usageMode.setKeepIndividualCursors(keep);
	}
  
	public UsageMode getUsageMode() {
		return m_usageMode;
	}

	/**
	 * Fills a null selection mode with SEQUENTIAL, then sets fields by type; a null type changes
	 * nothing else. For STOP_AFTER_LAST_RECORD, a range of 0 to -1 becomes 1 to Integer.MAX_VALUE,
	 * while a range of 5 to 10 is kept.
	 */
	public static void convertUsageTypeToUsageMode(ScriptInfo.DataUsageType usageType, UsageMode usageMode) {
		
		// Default values for a new UsageMode
		if(usageMode.selectionMode == null) 
			usageMode.selectionMode = UsageMode.SelectionMode.SEQUENTIAL;
		
		if(usageType == ScriptInfo.DataUsageType.FIRST_RECORD_ONLY) {
			usageMode.nextMode = UsageMode.NextMode.KEEP_FIRST_RECORD;
		}
		else if(usageType == ScriptInfo.DataUsageType.LOOP_FOREVER) {
			usageMode.loopingMode = UsageMode.LoopingMode.LOOP_FOREVER;
		}
		else if(usageType == ScriptInfo.DataUsageType.USE_ALL_RECORDS) {
			usageMode.loopingMode = UsageMode.LoopingMode.STOP_USER;
		}	
		else if(usageType == ScriptInfo.DataUsageType.STOP_AFTER_LAST_RECORD) {
			usageMode.loopingMode = UsageMode.LoopingMode.STOP_USER;
			usageMode.m_useRange = true;
			
			if(usageMode.m_rangeMin < 1)
				usageMode.m_rangeMin = 1;
			if(usageMode.m_rangeMax < 1)
				usageMode.m_rangeMax = Integer.MAX_VALUE;
		}
	}
}
