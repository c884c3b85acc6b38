/*
 * Holds the settings of one databank a script uses and binds its script variables to the columns
 * of the loaded records. Callers fill it through the setters, then pass the opened
 * DataSourceContent to setColumnIndexes. That method rewrites each variable's column index in
 * m_variables from the content's field names. getVariable and getUsageType read that state
 * afterwards. The record index starts at 1, and the range bounds start at 1 and -1.
 */
package oracle.oats.client.databank;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.oats.client.controller.ScriptInfo;
import oracle.oats.client.script.ScriptReader;
import oracle.oats.common.databank.UsageMode;
import oracle.oats.common.databank.datasource.database.QueryInfo;
import oracle.oats.common.databank.tools.DataSourceContent;

/**
 * A databank a script uses: its alias, where its records come from (a file or a database query),
 * how they are used, and the script variables bound to its columns.
 */
public class DataBankInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_alias;
	private String m_databankFileName;
	private boolean m_useAbsolutePath;
	/**
	 * Records are numbered from 1, as DataSourceContent numbers them, so the default 1 points at
	 * the first record.
	 */
	private int m_databankRecordIndex = 1;
	private UsageMode.NextMode m_nextMode;
	private UsageMode.SelectionMode m_selectionMode;
	private UsageMode.LoopingMode m_loopingMode;
	private long m_seedValue;
	/**
	 * Defaults to FILE, so a databank that names no source reads its records from
	 * m_databankFileName.
	 */
	private UsageMode.SourceType m_sourceType = UsageMode.SourceType.FILE;
	private boolean m_useRange;
	private int m_rangeMinimum = 1;
	private int m_rangeMaximum = -1;
	private final List<DatabankVariable> m_variables = new ArrayList<DatabankVariable>();
	private String m_charset;
	private QueryInfo m_queryInfo;
	private String m_repositoryPath;
	private boolean m_iterateIndependently;
	private boolean m_fromAsset;
	private ScriptInfo m_parentScript;
	private Exception m_exception;

	public DataBankInfo()
	{
	}

	public String getAlias() { return m_alias; }
	public void setAlias(String alias) { m_alias = alias; }
	public String getDatabankFileName() { return m_databankFileName; }
	public void setDatabankFileName(String fileName) { m_databankFileName = fileName; }
	public boolean isUseAbsolutePath() { return m_useAbsolutePath; }
	public void setUseAbsolutePath(boolean useAbsolutePath) { m_useAbsolutePath = useAbsolutePath; }
	public int getDatabankRecordIndex() { return m_databankRecordIndex; }
	public void setDatabankRecordIndex(int index) { m_databankRecordIndex = index; }
	public UsageMode.NextMode getNextMode() { return m_nextMode; }
	public void setNextMode(UsageMode.NextMode mode) { m_nextMode = mode; }
	public UsageMode.SelectionMode getSelectionMode() { return m_selectionMode; }
	public void setSelectionMode(UsageMode.SelectionMode mode) { m_selectionMode = mode; }
	public UsageMode.LoopingMode getLoopingMode() { return m_loopingMode; }
	public void setLoopingMode(UsageMode.LoopingMode mode) { m_loopingMode = mode; }
	public long getSeedValue() { return m_seedValue; }
	public void setSeedValue(long seed) { m_seedValue = seed; }
	public UsageMode.SourceType getSourceType() { return m_sourceType; }
	public void setSourceType(UsageMode.SourceType sourceType) { m_sourceType = sourceType; }
	public boolean hasRange() { return m_useRange; }
	public void useRange(boolean useRange) { m_useRange = useRange; }
	public int getRangeMinimum() { return m_rangeMinimum; }
	public int getRangeMaximum() { return m_rangeMaximum; }
	public String getCharset() { return m_charset; }
	public void setCharset(String charset) { m_charset = charset; }
	public QueryInfo getQueryInfo() { return m_queryInfo; }
	public void setQueryInfo(QueryInfo queryInfo) { m_queryInfo = queryInfo; }
	public void setRepositoryPath(String repositoryPath) { m_repositoryPath = repositoryPath; }
	public void setIterateIndependently(boolean independently) { m_iterateIndependently = independently; }
	public boolean getFromAsset() { return m_fromAsset; }
	public void setFromAsset(boolean fromAsset) { m_fromAsset = fromAsset; }
	public ScriptInfo getParentScript() { return m_parentScript; }
	public void setParentScript(ScriptInfo script) { m_parentScript = script; }
	public void setException(Exception exception) { m_exception = exception; }

	/**
	 * The final list itself is returned, not a copy, so a caller that adds to or removes from it
	 * changes this databank's variables.
	 */
	public List<DatabankVariable> getVariables()
	{
		return m_variables;
	}

	/**
	 * @return the first variable of that name, or null.
	 */
	public DatabankVariable getVariable(String name)
	{
		// Linear scan in insertion order, so with duplicate names the variable added first wins. A
		// null name never matches, since String.equals(null) is false.
		for (DatabankVariable variable : m_variables)
			if (variable.getName().equals(name))
				return variable;
		return null;
	}

	public void addVariable(DatabankVariable variable)
	{
		m_variables.add(variable);
	}

	/**
	 * @return the usage of the script the databank belongs to; LOOP_FOREVER without one.
	 */
	public ScriptInfo.DataUsageType getUsageType()
	{
		// Without a parent script the databank is treated as looping forever.
		return m_parentScript == null ? ScriptInfo.DataUsageType.LOOP_FOREVER : m_parentScript.getDatabankUsage();
	}

	/**
	 * Binds each mapped variable to the content's column of its header, or to its own index when
	 * no column has that header, limited to the number of columns; an unmapped one gets -1.
	 * Variables of child scripts' databanks ("_SPLIT_ME_") keep their index.
	 */
	public void setColumnIndexes(DataSourceContent content)
	{
		String[] fields = content.getFields();
		// A null field array counts as zero columns, so no header can match and each mapped
		// variable keeps its stored index before clamping.
		int columns = fields == null ? 0 : fields.length;
		for (DatabankVariable variable : m_variables)
		{
			// Names containing ScriptReader.SEPERATOR_FOR_MULTIPLE_DATABANK belong to child
			// scripts' databanks; skipping them leaves their column index untouched.
			if (variable.getName().contains(ScriptReader.SEPERATOR_FOR_MULTIPLE_DATABANK))
				continue;
			// Unmapped variables keep this value and end up with -1.
			int index = -1;
			if (variable.isMapped())
			{
				index = variable.getColumnIndex();
				// A header match overrides the stored index and turns the 0-based field position
				// into a 1-based column. The loop does not stop at the first match, so if several
				// fields share the header the last one wins. Example: fields {id, name, city} with
				// header "city" gives index 3.
				for (int i = 0; i < columns; i++)
					if (fields[i].equals(variable.getColumnHeader()))
						index = i + 1;
				// A non-positive index means no column and becomes -1, and one beyond the last
				// column is cut down to the last. Example: 3 columns, a stored index of 5 and no
				// header match give 3.
				if (index <= 0)
					index = -1;
				else if (index > columns)
					index = columns;
			}
			variable.setColumnIndex(index);
		}
	}
}
