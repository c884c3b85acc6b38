/*
 * Holds one batch of fetched databank rows: a rows-by-varCount table of values, the record number
 * of each row, and markers for where the data runs out or starts repeating. The constructor sizes
 * the buffers from the data usage type. The setters let the code filling the batch adjust the
 * fetched count and record the end-of-data and uniqueness flags.
 */
package oracle.oats.client.databank;

import oracle.oats.client.controller.ScriptInfo.DataUsageType;

public class FetchData {
	private String[][] m_values;
	private int[] m_recordNums;
	private int m_fetchedCount = 0;
	private int m_varCount = 0;
	
	private int m_lastRecBeforeEof = 0;
	private int m_lastRecBeforeRepeating = 0;
	private boolean m_isEOFReached;
	private boolean m_isAllUniqueRecordsSent;
    
	/**
	 * Creates FetchData object and initialize buffer for 
	 * storing values whose size is defined at runtime
	 * @param dataUsageType
	 * @param rows
	 * @param varCount
	 * @param startRecord
	 * @param totalRecords
	 */
	public FetchData(
			DataUsageType dataUsageType,
			int rows, int varCount, int startRecord, int totalRecords) {
		// Both markers stay -1 for usage types other than the three handled below, and rows is
		// then not clamped.
		m_lastRecBeforeEof = -1;
		m_lastRecBeforeRepeating = -1;
		if (dataUsageType == DataUsageType.USE_ALL_RECORDS
				|| dataUsageType == DataUsageType.FIRST_RECORD_ONLY) {
			// For example, startRecord 4 gives 3, while startRecord 1 gives 0, which is replaced
			// by totalRecords.
			m_lastRecBeforeRepeating = startRecord - 1;
			if (m_lastRecBeforeRepeating <= 0) {
				m_lastRecBeforeRepeating = totalRecords;
			}
			if (rows > totalRecords) {
				rows = totalRecords;
			}
		} else if (dataUsageType == DataUsageType.STOP_AFTER_LAST_RECORD) {
			m_lastRecBeforeEof = totalRecords;
			// For example, totalRecords 10, startRecord 8 and rows 5 give 5 > 2, so rows becomes
			// 3, covering records 8 to 10.
			if (rows > (totalRecords - startRecord)) {
				rows = (totalRecords - startRecord + 1);
			}
		}
		m_values = new String[rows][varCount];
		m_recordNums = new int[rows];
		m_fetchedCount = rows;
		m_varCount = varCount;
	}
	public String[][] getValues() {
		return m_values;
	}
	public int[] getRecordNums() {
		return m_recordNums;
	}
	public int getFetchedCount() {
		return m_fetchedCount;
	}
	public void setFetchedCount(int value) {
		m_fetchedCount = value;
	}
	public int getVarCount() {
		return m_varCount;
	}
	public int getLastRecBeforeEof() {
		return m_lastRecBeforeEof;
	}
	public void setLastRecBeforeEof(int value) {
		m_lastRecBeforeEof = value;
	}
	public int getLastRecBeforeRepeating() {
		return m_lastRecBeforeRepeating;
	}
	public void setLastRecBeforeRepeating(int value) {
		m_lastRecBeforeRepeating = value;
	}
	public boolean getIsEOFReached() {
		return m_isEOFReached;
	}
	public void setIsEOFReached(boolean value) {
		m_isEOFReached = value;
	}
	public boolean getIsAllUniqueRecordsSent() {
		return m_isAllUniqueRecordsSent;
	}
	public void setIsAllUniqueRecordsSent(boolean value) {
		m_isAllUniqueRecordsSent = value;
	}
}
