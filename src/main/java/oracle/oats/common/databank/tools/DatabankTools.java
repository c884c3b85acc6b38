/*
 * Opens databank records from a CSV file or a JDBC query as DataSourceContent, and keeps a file's
 * record count in a properties file beside it. createIndex counts the records and writes the count
 * together with the file's last-modified time. currentIndex reads that file back and discards it
 * once the time no longer matches. So isIndexed and a file content's getRecordCount rely on
 * createIndex having run after the file last changed. Database content is read completely on a
 * worker thread within the timeout, then served from memory.
 */
package oracle.oats.common.databank.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import oracle.oats.client.databank.DatabankContents;
import oracle.oats.client.databank.DatabankException;
import oracle.oats.client.databank.DatabankLookupper;
import oracle.oats.common.databank.DatabankNotIndexedException;
import oracle.oats.common.databank.TimeoutObject;
import oracle.oats.common.databank.datasource.DatabankDataSourceException;
import oracle.oats.common.databank.datasource.database.QueryInfo;

/**
 * Opens the content of databank files and databases. A file's record count is kept in an index
 * file beside it, "&lt;file&gt;.index", valid while the file is not modified.
 */
public final class DatabankTools
{
	/**
	 * The index path is the databank path with this suffix; for example data.csv gives
	 * data.csv.index.
	 */
	private static final String INDEX_SUFFIX = ".index";
	private static final String RECORDS = "records";
	private static final String LAST_MODIFIED = "lastModified";

	private DatabankTools()
	{
	}

	public static boolean isIndexed(File file)
	{
		return currentIndex(file) != null;
	}

	/**
	 * Counts the file's records and stores the count in its index file.
	 */
	public static void createIndex(File file, String charset, TimeUnit unit, long timeout, TimeoutObject timeoutObject)
			throws DatabankDataSourceException
	{
		try
		{
			Properties index = new Properties();
			// The count comes from DatabankLookupper's lookup of the file's path.
			index.setProperty(RECORDS, String.valueOf(
					DatabankLookupper.getInstance().lookup(null, file.getPath(), null, true).getRecordCount()));
			// Stores the modification time seen now; currentIndex rejects the index as soon as the
			// file's time differs, for example after the file is saved again.
			index.setProperty(LAST_MODIFIED, String.valueOf(file.lastModified()));
			// Overwrites any earlier index, and the stream is closed even when store fails. An
			// IOException from the lookup or the write becomes a DatabankDataSourceException.
			try (OutputStream out = new FileOutputStream(indexFile(file)))
			{
				index.store(out, null);
			}
		}
		catch (IOException e)
		{
			throw new DatabankDataSourceException("Unable to index databank file " + file, e);
		}
	}

	/**
	 * @return the content of a CSV file; the charset is read from the file's byte order mark.
	 */
	public static DataSourceContent getContent(final File file, String charset) throws DatabankDataSourceException
	{
		final DatabankContents contents;
		try
		{
			// A failure to open the file is reported as a DatabankDataSourceException, with the
			// IOException as its cause.
			contents = new DatabankContents(file.getPath());
		}
		catch (IOException e)
		{
			throw new DatabankDataSourceException("Unable to read databank file " + file, e);
		}
		return new DataSourceContent()
		{
			public String[] getFields()
			{
				return contents.getHeaders();
			}

			public String[] getFirstRecord() throws DatabankDataSourceException
			{
				// Records are numbered from 1, so the first record is number 1.
				return getRecord(1);
			}

			public String[] getRecord(int recordNumber) throws DatabankDataSourceException
			{
				try
				{
					return contents.getRecord(recordNumber);
				}
				catch (DatabankException e)
				{
					throw new DatabankDataSourceException(e.getMessage(), e);
				}
			}

			public int getRecordCount() throws DatabankNotIndexedException
			{
				// The count is read from the index file rather than by scanning the file. Without
				// a current index this throws, so createIndex has to run first.
				Properties index = currentIndex(file);
				if (index == null)
					throw new DatabankNotIndexedException("Databank file is not indexed: " + file);
				return Integer.parseInt(index.getProperty(RECORDS));
			}

			public void close()
			{
				contents.close();
			}
		};
	}

	/**
	 * Runs the query's statement over JDBC, within the timeout, and serves the rows it selects.
	 */
	public static DataSourceContent getContent(final QueryInfo query, String alias, TimeUnit unit, long timeout)
			throws DatabankDataSourceException
	{
		// Both lists are filled by the worker thread. The successful return of result.get makes
		// those writes visible here before the lists are read.
		final List<String> fields = new ArrayList<String>();
		final List<String[]> records = new ArrayList<String[]>();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try
		{
			Future<?> result = executor.submit(() -> {
				// Loads the driver class only when one is named; otherwise DriverManager must
				// already have a driver for the url.
				if (query.getDriver() != null && query.getDriver().length() > 0)
					Class.forName(query.getDriver());
				// A null DatabasePassword passes a null password. The result set, statement and
				// connection are closed in reverse order when the block ends.
				try (Connection connection = DriverManager.getConnection(query.getUrl(), query.getUsername(),
						query.getPassword() == null ? null : query.getPassword().getPassword());
						Statement statement = connection.createStatement();
						ResultSet rows = statement.executeQuery(query.getStatement()))
				{
					ResultSetMetaData meta = rows.getMetaData();
					// JDBC columns are 1-based; the column labels become the field names, in
					// column order.
					for (int column = 1; column <= meta.getColumnCount(); column++)
						fields.add(meta.getColumnLabel(column));
					while (rows.next())
					{
						// Each row is sized to the column count and read as strings, so a SQL NULL
						// stays null in the record.
						String[] record = new String[fields.size()];
						for (int column = 0; column < record.length; column++)
							record[column] = rows.getString(column + 1);
						records.add(record);
					}
				}
				return null;
			});
			// Waits at most timeout in unit. A timeout, a failure inside the task or an interrupt
			// all end in the catch below.
			result.get(timeout, unit);
		}
		catch (Exception e)
		{
			// Every failure, TimeoutException included, is wrapped with the alias, and the partly
			// filled lists are dropped.
			throw new DatabankDataSourceException("Unable to read databank " + alias + " from the database", e);
		}
		finally
		{
			// shutdownNow interrupts a worker still running after a timeout and lets the
			// executor's thread end.
			executor.shutdownNow();
		}
		return new DataSourceContent()
		{
			public String[] getFields()
			{
				return fields.toArray(new String[0]);
			}

			public String[] getFirstRecord()
			{
				return getRecord(1);
			}

			public String[] getRecord(int recordNumber)
			{
				// Numbers outside 1 to the row count give null instead of throwing. With 2 rows,
				// record 1 is list index 0 and record 3 is null.
				return recordNumber < 1 || recordNumber > records.size() ? null : records.get(recordNumber - 1);
			}

			public int getRecordCount()
			{
				return records.size();
			}

			public void close()
			{
			}
		};
	}

	private static File indexFile(File file)
	{
		return new File(file.getPath() + INDEX_SUFFIX);
	}

	/**
	 * @return the file's index, or null when it has none or the file changed since.
	 */
	private static Properties currentIndex(File file)
	{
		// A missing or unreadable index file leads to null through the IOException catch.
		try (InputStream in = new FileInputStream(indexFile(file)))
		{
			Properties index = new Properties();
			index.load(in);
			// Compares the current lastModified with the stored one as strings. Any difference, or
			// a missing property, discards the index.
			return String.valueOf(file.lastModified()).equals(index.getProperty(LAST_MODIFIED)) ? index : null;
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
