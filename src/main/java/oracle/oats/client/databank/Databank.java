package oracle.oats.client.databank;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.oats.client.controller.ScriptInfo;
import oracle.oats.client.controller.ScriptInfo.DataUsageType;
import oracle.oats.common.databank.DatabankEncryptionException;
import oracle.oats.common.databank.DatabankNotIndexedException;
import oracle.oats.common.databank.TimeoutObject;
import oracle.oats.common.databank.UsageMode;
import oracle.oats.common.databank.datasource.DatabankDataSourceException;
import oracle.oats.common.databank.datasource.database.DatabasePassword;
import oracle.oats.common.databank.datasource.database.QueryInfo;
import oracle.oats.common.databank.tools.DataSourceContent;
import oracle.oats.common.databank.tools.DatabankTools;
import oracle.oats.services.StorageManager.IRepositoryInfo;
import oracle.oats.services.StorageManager.IStorageManager;
import oracle.oats.services.StorageManager.StorageException;
import oracle.oats.utilities.EncryptInformation;
import oracle.oats.utilities.EncryptionService;

import org.apache.log4j.Logger;

public class Databank {

	private static final Logger logger = Logger.getLogger(Databank.class);

	private List<DatabankVariableTable> m_variables = new ArrayList<DatabankVariableTable>();

	private DatabankRecordCount m_recordCount;

	private DatabankException m_loadError = null;
	private ScriptInfo m_scriptInfo;
	private String m_fileName;
	private String m_currentIndex;
	private DataBankInfo m_databankInfo;
	private boolean m_detached = false;
	private boolean m_allRecordsSent = false; // Keep track if all records have
												// been sent.

	private int m_fetchCount = 10;
	private DataUsageType m_usageType = DataUsageType.LOOP_FOREVER;
	private int m_startIndex = 1;
	private int m_rangeMin = 1;
	private int m_rangeMax = -1;
	private int m_iRecordCount;
	private UsageMode m_usageMode;
	private DataSourceContent m_dataSourceContent;
	private TimeUnit m_unit = TimeUnit.SECONDS;
	private long m_units = 30L;

	/**
	 * Constructionor is used during initaliztion of databank using ScriptInfo and Alias
	 * @param script
	 *            requires ScriptInfo to obtain Databank value and alias is also needed to obtain value of DatabankInfo object
	 *            out of it
	 */
	public Databank(ScriptInfo script, String alias) {

		m_scriptInfo = script;
		m_usageType = script.getDatabankUsage();

		m_databankInfo = script.getDatabankInfo(alias);

		// Set the usage mode
		if (m_databankInfo != null) {
			m_startIndex = m_databankInfo.getDatabankRecordIndex();

			m_usageMode = new UsageMode();
			m_usageMode.nextMode = m_databankInfo.getNextMode();
			m_usageMode.selectionMode = m_databankInfo.getSelectionMode();
			m_usageMode.loopingMode = m_databankInfo.getLoopingMode();
			m_usageMode.setSeed(m_databankInfo.getSeedValue());
			m_usageMode.sourceType = m_databankInfo.getSourceType();

			if (m_databankInfo.hasRange()) {
				m_rangeMin = m_databankInfo.getRangeMinimum();
				m_rangeMax = m_databankInfo.getRangeMaximum();
			}
		}
		m_fileName = m_databankInfo != null ? m_databankInfo.getDatabankFileName() : null;

	}

	/**
	 * Releases the variable tables, the record count and the data source content.
	 * Does nothing once detached.
	 */
	public void detach() {
		// The flag makes detach run its body once, since both callers and finalize() invoke it.
		if (!m_detached) {
			m_detached = true;
			if (m_variables != null) {

				for (Iterator<DatabankVariableTable> iterator = m_variables.iterator(); iterator.hasNext();) {
					DatabankVariableTable dbVarTable = iterator.next();
					// Variable tables are shared and reference-counted, so each one is released
					// rather than cleared.
					dbVarTable.decrementRefCount();
				}
			}
			if (m_recordCount != null) {
				DatabankLookupper.getInstance().decrementRefCount(m_recordCount);
				m_recordCount = null;
			}

			if (m_dataSourceContent != null) {
				m_dataSourceContent.close();
				m_dataSourceContent = null;
			}
		}
	}

	@Override
	public void finalize() {
		// An exception from the superclass is swallowed so detach() still runs.
		try {
			super.finalize();
		} catch (Throwable t) {
		}
		detach();
	}

	/**
	 * Number of records to fetch at once, multiple records are returned by the
	 * getData call
	 * 
	 * @return int
	 */
	public int getFetchCount() {
		return m_fetchCount;
	}

	public int getRecordCount() {
		return m_iRecordCount;
	}

	/**
	 * Returns a list of variables maped from the script
	 * 
	 * @return DatabankVariable[]
	 */
	public DatabankVariable[] getVariables() {

		return m_databankInfo.getVariables().toArray(new DatabankVariable[0]);
	}

	/**
	 * Checks if a data source is bound to the script.
	 * 
	 * @return <code>true</code> if successful, <code>false</code> otherwise
	 */
	public boolean isBound() {
		if (m_databankInfo != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the data file or data model exists; otherwise, returns <code>false</code>.
	 * 
	 * @return <code>true</code> if data file exists.
	 */
	public boolean isExist() {
		return m_dataSourceContent != null;
	}

	/**
	 * Initialize the databank and reserve it for caller it throws exception if it can't init the databank
	 * 
	 * @param unit
	 * @param units
	 * @throws DatabankException
	 * @throws IOException
	 */
	public final void init(TimeUnit unit, Long units) throws DatabankException, IOException {
		// The timeout bounds index creation for file sources and content retrieval for database
		// sources. A null units value fails when it is unboxed.
		m_unit = unit;
		m_units = units;
		init();
	}

	/**
	 * Initialize the databank and reserve it for caller it throws exception if it can't init the databank
	 * 
	 * @throws DatabankException
	 */
	public final void init() throws DatabankException, IOException {

		// A load error is stored and rethrown on every later call, so a failed databank is not
		// retried.
		if (m_loadError != null) {
			throw m_loadError;
		}

		if (m_fetchCount <= 0) {
			m_loadError = new DatabankException("Cannot fetch less than 1 record for this script.");
			throw m_loadError;
		}

		// Variables are reloaded when either the cached tables or the databank info has none.
		if (m_variables == null || m_variables.size() == 0 || m_databankInfo.getVariables() == null || m_databankInfo.getVariables().isEmpty()) {
			loadVariables();
		}

		if (m_dataSourceContent == null) {
			initDataSourceContent();
		}
		// Loading continues with a record count of -1.
		try {
			loadRecordCount();
		} catch (DatabankException de) {
			// A missing record count is tolerated.
			m_iRecordCount = -1;
		}

		try {
			// Mapping variables to columns needs the data source content. If it fails, resources
			// are released and the error is stored.
			m_databankInfo.setColumnIndexes(m_dataSourceContent);
		} catch (Exception e) {

			m_loadError = new DatabankException("Failed to correlate databank variables to columns in the databank file. ", e);
			detach();
			throw m_loadError;
		}
		// Reading starts at the configured start index.
		m_currentIndex = String.valueOf(m_startIndex);
	}

	public final DatabankVariable[] getVariables(String[] names) throws DatabankException {

		// A null or empty list is rejected, and so is any name the script does not define.
		if (names != null && names.length > 0) {
			DatabankVariable[] vars = new DatabankVariable[names.length];

			for (int i = 0; i < names.length; i++) {
				vars[i] = m_databankInfo.getVariable(names[i]);
				if (vars[i] == null) {
					throw new DatabankException("Cannot find variable in the script: name=" + names[i] + " databank=" + m_fileName);
				}
			}

			return vars;
		} else {
			throw new DatabankException("No variables were given to get init data for. databank=" + m_fileName);
		}
	}

	/**
	 * Method setCurrentIndex.
	 * 
	 * @param index
	 *            String
	 */
	public synchronized void setCurrentIndex(String index) {
		m_currentIndex = index;
	}

	/**
	 * @param index
	 *            int
	 */
	public synchronized void setCurrentIndex(int index) {
		m_currentIndex = String.valueOf(index);
	}

	/**
	 * Checks the record number; if it is out of range, a DatabankException is thrown.
	 * 
	 * @param recordNo
	 *            int
	 * @param vars
	 *            String[]
	 * @return FetchData
	 * @throws DatabankException
	 *             if the record number is not between 1 and the fetch count
	 */
	public synchronized FetchData fetchSingleRecord(int recordNo, String[] vars) throws DatabankException {
		if (recordNo > 0 && recordNo <= m_fetchCount) {
			// Reads the one record from its own row; the cursor of fetch stays where it stood.
			String cursor = m_currentIndex;
			boolean allRecordsSent = m_allRecordsSent;
			m_currentIndex = String.valueOf(recordNo);
			m_allRecordsSent = false;
			try {
				return fetch(1, vars).get(0);
			} finally {
				m_currentIndex = cursor;
				m_allRecordsSent = allRecordsSent;
			}
		}

		throw new DatabankException("Cannot fetch " + recordNo + " record.  Record number must be between 1 and " + m_fetchCount + ".");
	}

	public synchronized ArrayList<FetchData> fetch(int count, String[] vars) throws DatabankException {
		// Counts must be between 1 and the fetch count, and at least one variable name is
		// required.
		if (count > 0 && count <= m_fetchCount) {
			if (vars != null && vars.length > 0) {

				ArrayList<FetchData> fetchDataList = new ArrayList<FetchData>();
				int startIndex = m_startIndex;
				FetchData fetchData = new FetchData(m_usageType, count, vars.length, startIndex, m_iRecordCount);

				// If we are only use unique records then we need to know where
				// to stop.
				if (m_usageType == DataUsageType.USE_ALL_RECORDS) {
					if (m_databankInfo.hasRange()) {
						// The unique pass ends at the record just before the start index. If the
						// start is the range minimum, it ends at the range maximum instead. For
						// example, start 1 with range 1..10 ends at 10.
						int lastRecBeforeRepeating = startIndex - 1;
						if (lastRecBeforeRepeating < m_rangeMin) {
							lastRecBeforeRepeating = m_rangeMax;
						}
						fetchData.setLastRecBeforeRepeating(lastRecBeforeRepeating);
					}
				}

				// FetchData sizes its values array, and that length replaces the requested count,
				// so the row cache and loops below use it.
				count = fetchData.getValues().length;
				int varRow = 0;
				fetchDataList.add(fetchData);

				if (!m_allRecordsSent) {

					// m_currentIndex is set by init(), so init() must run before fetch. Any value
					// given to setCurrentIndex(String) has to parse as an int.
					int firstRow = getRowIndex(Integer.parseInt(m_currentIndex));
					int currentRow = firstRow;
					// cache all the content rows so we don't have to keep going to the cachedcontent over and over.
					String[][] rows = new String[count][];
					for (int row = 0; row < count; row++) {
						try {
							// Row 1 is read through getFirstRecord; every other row is read by its
							// number.
							if (firstRow == 1) {
								rows[row] = m_dataSourceContent.getFirstRecord();
							} else {
								rows[row] = m_dataSourceContent.getRecord(firstRow);
							}
						} catch (Exception e) {
							// IGNORE
						}

						// Read errors are ignored above, so a failed read shows up here as a
						// missing record.
						if (rows[row] == null) {
							throw new DatabankException("No record found at row " + m_currentIndex);
						}
						// The next row number goes through getRowIndex so reading wraps at the end
						// of the data or range. m_currentIndex keeps the row where the next fetch
						// will start.
						firstRow = getRowIndex(firstRow + 1);
						m_currentIndex = String.valueOf(firstRow); // m_currentIndex
						// refers to the next starting row
					}

					for (int varCol = 0; varCol < vars.length; varCol++) {
						DatabankVariable var = m_databankInfo.getVariable(vars[varCol]);
						if (var == null) {
							throw new DatabankException("Cannot find variable named\"" + vars[varCol] + "\" in the script.");
						}

						if (var.isMapped()) { // Just in case this variable is
							// not used.
							int contentsCol = var.getColumnIndex();
							for (varRow = 0; varRow < count; varRow++) {
								// currentRow is the first row of this fetch, taken before
								// m_currentIndex advanced. contentsRow therefore names the same
								// record that was cached in rows[varRow].
								int contentsRow = getRowIndex(varRow + currentRow);
								String data = getData(rows[varRow], contentsCol);
								if (data == null) {
									throw new DatabankException("Invalid row or column in databank (" + "[" + contentsRow + "][" + contentsCol + "])" + ".");
								}

								fetchData.getValues()[varRow][varCol] = data;
								fetchData.getRecordNums()[varRow] = contentsRow;

								// Keep Track of the records we need.
								if (m_usageType.equals(DataUsageType.USE_ALL_RECORDS) || m_usageType.equals(DataUsageType.FIRST_RECORD_ONLY)) {
									// varRow is incremented before the break so the record that
									// completed the pass counts as fetched. m_allRecordsSent makes
									// later fetches skip reading entirely.
									if (contentsRow == fetchData.getLastRecBeforeRepeating()) {
										m_allRecordsSent = true;
										varRow++;
										break;
									}
								} else if (m_usageType.equals(DataUsageType.STOP_AFTER_LAST_RECORD)) {
									if (contentsRow == fetchData.getLastRecBeforeEof()) {
										m_allRecordsSent = true;
										varRow++;
										break;
									}
								}
							}
						}
					}
				}

				// varRow holds the rows filled for the last mapped variable. It is 0 when all
				// records were already sent or no requested variable is mapped.
				fetchData.setFetchedCount(varRow);
				// A fetch that returns nothing marks the end of the data in the way that fits the
				// usage type.
				if (varRow == 0) {
					if (m_usageType.equals(DataUsageType.USE_ALL_RECORDS) || m_usageType.equals(DataUsageType.FIRST_RECORD_ONLY)) {
						fetchData.setIsAllUniqueRecordsSent(true);
					} else if (m_usageType.equals(DataUsageType.STOP_AFTER_LAST_RECORD)) {
						fetchData.setIsEOFReached(true);
					}
				}

				return fetchDataList;
			} else {
				throw new DatabankException("No variables were given to fetch.");
			}
		} else {
			throw new DatabankException("Cannot fetch " + count + " records.  Fetch Count must be between 1 and " + m_fetchCount + ".");
		}
	}

	/**
	 * Method getData.
	 * 
	 * @param data
	 *            String[]
	 * @param column
	 *            int
	 * @return String
	 */
	private String getData(String[] data, int column) {
		// Columns are 1-based. Column 0, a negative column, or one past the record's length gives
		// null.
		if (column <= data.length && column > 0) {
			return data[column - 1];
		} else {

			return null;
		}
	}

	/**
	 * Method getRowIndex.
	 * 
	 * @param row
	 *            int
	 * @return int
	 */
	private int getRowIndex(int row) {
		// Wraps a 1-based row back into the usable records. With no range and 5 records, row 6
		// gives 1 and row 10 gives 10 % 5 = 0, which becomes 5. Rows up to the record count pass
		// through unchanged, and so does every row when the record count is unknown (-1).
		int size = m_iRecordCount;

		if (!m_databankInfo.hasRange()) {

			if (size > 0 && row > size) {

				row = row % size;

				if (row == 0) {
					row = size;
				}
			}

		} else {
			// Worked example with range 3..7 (width 5): row 8 gives 3 + (0 % 5) = 3, and row 12
			// gives 3 + (4 % 5) = 7.
			if (row > m_rangeMax) {
				// Wrap around to the start of the range.
				row = m_rangeMin + ((row - m_rangeMax - 1) % (m_rangeMax - m_rangeMin + 1));
			}

			// Rows below the range minimum, such as a start index of 1 with range 3..7, are moved
			// up to the minimum.
			if (row < m_rangeMin) {
				row = m_rangeMin;
			}
		}

		return row;
	}

	/**
	 * Looks up the variables in the datafile.
	 */
	private void loadVariables() throws DatabankException {
		try {

			// Variable table is cached
			m_variables = DatabankVariableTable.lookup(m_scriptInfo);

			// Content is opened here only when variables are missing and no content is open yet.
			if (((m_variables == null || m_variables.size() == 0) || (m_databankInfo.getVariables() == null || m_databankInfo.getVariables().isEmpty()))
					&& m_dataSourceContent == null) {
				try {
					initDataSourceContent();
				} catch (Exception de) {
					m_iRecordCount = -1;
					throw new DatabankException("Error getting databank source Content", de);
				}
			}
			if (m_dataSourceContent != null) {

				// When content is available, the looked-up tables are replaced with one table per
				// header field.
				m_variables = new ArrayList<DatabankVariableTable>();
				String headers[] = m_dataSourceContent.getFields();
				if (headers != null) {
					for (int index = 0; index < headers.length; index++) {
						DatabankVariable var = new DatabankVariable(headers[index], null, -1, null, false);
						m_databankInfo.addVariable(var);
						DatabankVariableTable dbVarTable = new DatabankVariableTable();
						dbVarTable.addVariable(headers[index], var);
						m_variables.add(dbVarTable);
					}
				}
			}
			setVariables();

		} catch (IOException ioe) {
			m_loadError = new DatabankException("Error loading variables for databank: " + m_fileName, ioe);
			throw m_loadError;
		}
	}

	/**
	 * Resolves the databank file path, using the repository named by the first path segment unless the path is absolute.
	 * 
	 * @return the databank file path
	 * @throws DatabankException
	 */
	private String buildFileName() throws DatabankException {
		if (m_databankInfo == null) {
			m_loadError = new DatabankException("Cannot find the name of the databank file.");
			throw m_loadError;
		}
		String file = null;
		try {
			if (m_databankInfo.isUseAbsolutePath()) {
				file = m_databankInfo.getDatabankFileName();
				return file;
			}

			file = m_databankInfo.getDatabankFileName();
			// The first path segment names the repository. For example, "Repo/data/x.csv" becomes
			// the repository's config path followed by "/data/x.csv". A single leading slash is
			// ignored.
			if (file.startsWith("/") && file.length() > 1) {
				file = file.substring(1);
			}

			// A forward slash is looked for first; a backslash is used only when there is none.
			int slash = file.indexOf('/');
			if (slash == -1) {
				slash = file.indexOf('\\');
			}

			if (slash == -1) {
				m_loadError = new DatabankException("cannot find repository name from file path " + file);
				throw m_loadError;
			}
			String repoName = file.substring(0, slash);

			IStorageManager storageManager = DatabankLookupper.getStorageManager();
			if (storageManager == null) {
				m_loadError = new DatabankException("Error constructing databank file name: StorageManager is not available");
				throw m_loadError;
			}
			IRepositoryInfo repositoryInfo = storageManager.getRepositoryInfo(repoName);
			if (repositoryInfo == null) {
				m_loadError = new DatabankException("Error constructing databank file name: Unable to find repository '" + repoName + "'");
				throw m_loadError;
			}
			String repoPath = repositoryInfo.getConfig();

			String filepath = file.substring(slash + 1, file.length());
			file = repoPath + "/" + filepath;

		} catch (StorageException e) {
			m_loadError = new DatabankException("Error constructing databank file name", e);
			throw m_loadError;
		} catch (IOException ex) {
			m_loadError = new DatabankException("Error constructing databank file name", ex);
			throw m_loadError;
		}
		return file;
	}

	/*
	 * Loads the record count from the data source content; sets -1 when no content is available.
	 */
	private void loadRecordCount() throws DatabankException, IOException {
		if (m_dataSourceContent == null) {
			try {
				initDataSourceContent();
			} catch (DatabankException e) {
				m_iRecordCount = -1;
				throw new DatabankException(e.getLocalizedMessage(), e);

			}
		}

		if (m_dataSourceContent != null) {
			try {
				m_iRecordCount = m_dataSourceContent.getRecordCount();
			} catch (DatabankNotIndexedException e) {
				throw new DatabankException(e.getLocalizedMessage(), e);
			}
		} else {
			m_iRecordCount = -1;
		}

	}

	/**
	 *@return the m_databankInfo
	 */
	public DataBankInfo getDatabankInfo() {
		return m_databankInfo;
	}

	public void setDatabankInfos(DataBankInfo infos) {
		m_databankInfo = infos;

	}

	public DataUsageType getDataUsage() {
		return m_usageType;
	}

	public String getDataBankName() {
		return m_fileName;
	}

	public void setFetchCount(int fetchCount) {
		m_fetchCount = fetchCount;

	}

	private void initDataSourceContent() throws DatabankException, IOException {

		if (m_dataSourceContent != null)
			return;

		String databankPath;

		DataSourceContent dsc = null;
		if (m_databankInfo.getSourceType() == UsageMode.SourceType.FILE) {
			databankPath = m_databankInfo.getDatabankFileName();

			try {
				databankPath = buildFileName();

				// A failure to build the index is only logged; a failure to build the path is the
				// load error. A missing file is still reported below as an IOException.
				if (!DatabankTools.isIndexed(new File(databankPath))) {

					TimeoutObject timeoutObject = new TimeoutObject();
					DatabankTools.createIndex(new File(databankPath), m_databankInfo.getCharset(), m_unit, m_units, timeoutObject);
				}
			} catch (DatabankException e) {
				throw e;
			} catch (Exception e) {
				logger.error("Unable to create  databank index", e);
			}

			File databankFile = new File(databankPath);
			if (!databankFile.exists()) {
				String msg = "Databank CSV file is not available: " + m_databankInfo.getDatabankFileName();
				logger.error(msg);
				throw new IOException(msg);
			} else {
				try {
					dsc = DatabankTools.getContent(databankFile, m_databankInfo.getCharset());
				} catch (DatabankDataSourceException de) {
					logger.error(de.getCause(), de);
					throw new DatabankException(de.getLocalizedMessage());
				}
			}
		} else {
			try {

				QueryInfo qInfo = m_databankInfo.getQueryInfo();
				DatabasePassword pswd = qInfo.getPassword();
				// The resolved password is stored back in the QueryInfo, so later loads skip
				// decryption.
				if (!pswd.isResolved()) {
					if (pswd.isEncrypted()) {
						EncryptInformation info = m_scriptInfo.getEncryptInfo();
						EncryptionService service = DatabankEncryptionServiceProvider.createEncryptionService(info);

						// resolve and set the resolved password

						pswd = DatabaseUtil.decryptDatabasePassword(pswd, service);
					} else {
						pswd = DatabaseUtil.resolveDatabasePassword(pswd);
					}
					qInfo.setPassword(pswd);
				}

				dsc = DatabankTools.getContent(qInfo, m_databankInfo.getAlias(), m_unit, m_units);
			} catch (DatabankDataSourceException de) {
				logger.error(de.getCause(), de);
				throw new DatabankException(de.getLocalizedMessage());
			}catch (DatabankEncryptionException ex) {
				throw new DatabankException(ex.getLocalizedMessage());
			}
		}
		m_dataSourceContent = dsc;
	}

	private void setVariables() {
		if (m_variables != null) {
			for (Iterator<DatabankVariableTable> iterator = m_variables.iterator(); iterator.hasNext();) {
				DatabankVariableTable dbVarTable = iterator.next();
				List<DatabankVariable> vars = dbVarTable.getVariables();
				for (int i = 0; i < vars.size(); i++) {
					DatabankVariable dbVariable = vars.get(i);
					// A variable with no column index and no header takes its own name as header.
					// A missing column index becomes its 1-based position within its table.
					if (dbVariable.getColumnIndex() <= 0 && dbVariable.getColumnHeader() == null) {
						dbVariable.setColumnHeader(dbVariable.getName());
					}

					if (dbVariable.getColumnIndex() <= 0) {
						dbVariable.setColumnIndex(i + 1);
					}
				}
			}
		}
	}
}
