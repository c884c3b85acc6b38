package oracle.oats.client.databank;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class represents a view on the databank.
 * The underlying databank uses the CSV format.
 * <P>
 * By nature, CSV format is sequential, and each row is nominally 
 * a new record unless spread over multiple lines when the comma is inside
 * a quoted area.
 * To optimise the usage of the data on the server, 
 * this class is designed to take advantage of the sequential way it
 * is read. However, to maintain flexibility this class will allow
 * random access if required to the data.
 * </P>
 */
public class DatabankContents {
	private final String m_repository;
	private final String m_filename;
	/**
	 * Maps each header name to its 1-based column position. With duplicate names, the later column
	 * wins.
	 */
	private Map<String, Integer> m_columns = new HashMap<String, Integer>();
    /**
     * Header names in file order. Stays null until a header row is fully read.
     */
    private String[] m_headers = null;
	private Reader m_reader;
	/**
	 * 1-based number of the row held in m_currentRowData. 0 means no data row has been read since
	 * the headers.
	 */
	private int m_currentRow = 0;
	private String[] m_currentRowData;
	private boolean m_eof= false;
	private static final Logger g_logger =  Logger.getLogger(DatabankContents.class.getName());

	/**
	 * The header row is read here, so the first data read returns record 1.
	 */
	public DatabankContents(Reader reader) throws IOException{
		m_repository = "";
		m_filename = "";
		m_reader = reader;
		collectHeaders(m_reader);
	}
	
	public DatabankContents(String repository, 
							String filename) throws IOException
	{		
		m_repository = repository;
		m_filename = filename;

		// A non-empty repository selects the repository-relative reader. Otherwise the filename is
		// used on its own.
		if (repository != null && (repository.length() > 0))
			m_reader = DatabankReadersFactory.getInstance().getReader(repository, filename);
		else
			m_reader = DatabankReadersFactory.getInstance().getReader(filename);
		try {
			collectHeaders(m_reader);
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	public DatabankContents(String filename) throws IOException
	{	
		this("", filename);
	}
	
	/**
	 * Get the headers defined in the databank.
	 * @return the header names, or null if the header row was not completed
	 */
	public String[] getHeaders() {
		return m_headers;
	}
	
	/**
	 * Notify the databank that we are no longer interested in the contents.
	 * Closes the underlying reader.
	 */
	public void close() {
		if (g_logger.isDebugEnabled())
			g_logger.debug("Detaching reader " + this.hashCode());	
		// A failure while closing is ignored. The reader reference is kept.
		try {
			if (m_reader != null) 
				m_reader.close();
		}
		catch (IOException ignoreIt) { }
	}
	
	/**
	 * Check if the databank represented by this contents exist.
	 */
	public boolean isExist() {
		// Any exception from the lookup is treated as "does not exist".
		DatabankRecordCount dbRcdCount = null;
		try {
			if (m_repository != null && m_repository.trim().length() > 0) {
				dbRcdCount = DatabankLookupper.getInstance()
						.lookup(m_repository, m_filename, "", false);
			} else {
				dbRcdCount = DatabankLookupper.getInstance()
						.lookup(null, m_filename, "", true);
			}
		} catch (Exception e) {
			dbRcdCount = null;
		}
		
		if (dbRcdCount != null)
			return true;

		return false;
	}
	
	/**
	 * The reader is sequential, so moving backwards means closing it, reopening from the start and
	 * reading the headers again.
	 */
	private void reset() throws DatabankException
	{
		if (g_logger.isDebugEnabled())
			g_logger.debug("Resetting databank file pointer for reader " + this.hashCode());	
		try {
			if (m_reader != null) 
				m_reader.close();
			m_currentRow = 0;
			m_currentRowData = null;
			if (m_repository != null && (m_repository.length() > 0))
				m_reader = DatabankReadersFactory.getInstance().getReader(m_repository, m_filename);
			else
				m_reader = DatabankReadersFactory.getInstance().getReader(m_filename);
			// File should now be closed and re-opened
			m_eof = false;
			collectHeaders(m_reader);			// reset column ordering
		} catch (IOException e) {
			throw new DatabankException("Error resetting databank contents: " + getFilename(), e);
		}
	}
	
	/**
	 * Get the contents of the specific record.
	 * @param rowNumber
	 */
	public String[] getRecord(int rowNumber) throws DatabankException {
		
		// Records are 1-based. Row 0 would be the header, which is never returned as data.
		if (rowNumber <= 0) throw new DatabankException("Invalid row requested: " + rowNumber);
		
		// Asking again for the current row returns the cached array without reading.
		if (rowNumber == m_currentRow) return m_currentRowData; 
		if (rowNumber < m_currentRow) {
			reset();
			// EOF right after the headers means the file holds only a header row.
			if (isEOF()) throw new DatabankException("No rows in file");
		}
		// Reads forward one row at a time. For example, at row 2 a request for row 5 reads rows 3,
		// 4 and 5.
		while (true) {
			if (m_currentRow == rowNumber) return m_currentRowData;
			if (isEOF()) {
				g_logger.warn("Requested row number " + rowNumber + 
							 " past last row " + m_currentRow + 
							 " for reader " + this.hashCode());
				return null;
			}
			m_currentRowData = getNextRowContent(m_reader);
			m_currentRow++;
			// A row with every field empty comes back as null. It ends the scan and sets EOF, so
			// rows after a blank line are not reached here.
			if (m_currentRowData == null) break;
		}
		setEOF();
		return null;
	}
	
	/**
	 * Get the position corresponding to the column with the
	 * name specified.
	 * @param name of column to get index of. May be null.
	 * @param defIndex Position to use of default
	 * @return index of specified column, or the default value
	 * if the column does not exist, limited to the number of columns;
	 * -1 if the index is not positive.
	 */
	public int getColumnIndex(String name, int defIndex) {
		// Example with 3 columns: unknown name and defIndex 5 gives 3; defIndex 0 gives -1.
		int retVal = defIndex;
		// don't search if invalid
		if (name != null) {
			Integer num = m_columns.get(name);
			if (num != null) retVal = num.intValue();	
	    }
		if (retVal <= 0) return -1;
		if (retVal > getColumnCount()) return getColumnCount();
		return retVal;
	}
	
	/**
	 * Every header column, repeated names included; before a header row is complete, the names seen.
	 */
	private int getColumnCount() {
		return (m_headers == null) ? m_columns.size() : m_headers.length;
	}

	private void collectHeaders(Reader reader) throws IOException {
		if (reader == null) throw new IOException("No reader open.");
		// 0 means outside quotes, 1 inside a quoted value, and 2 just after a quote inside a
		// quoted value (a closing quote or the first half of "").
		int quoteCount = 0;
		StringBuilder buf = new StringBuilder();
		char c = ' ';
		int index = 1;
        int n;
        ArrayList<String> headers = new ArrayList<String>();
        
		// An empty stream skips the loop. No columns are recorded, m_headers stays null and EOF is
		// not set.
		n = reader.read();
		while (n >= 0) {
			c = (char) n;
            // After a closing quote, only a separator, a line end or a second quote (an escaped ")
            // is accepted.
            if (quoteCount == 2) {		// check if just finished a value and have an embedded "
                switch (c) {
                    case ',': case '\n': case '\r':
                        final String colName = buf.toString();
                        m_columns.put(colName, index);
                        headers.add(colName);
                        if (c==',') {
                            buf = new StringBuilder();	// start new column
                            index++;
                            quoteCount = 0;
                        }
                        else {
                            // A '\r' also ends the header. For CRLF the '\n' is left in the stream
                            // for the first data read.
                            m_headers = headers.toArray(new String[0]);
                            return; 						// reached the end of a row
                        }
                        break;
                    case '"':					// embedded double quote
                        buf.append(c);
                        quoteCount = 1;
                        break;
                    default:
                        throw new IOException("Invalid csv file format.");
                }
                
            }
            else {				
                if (quoteCount == 1) {
                    switch (c) {
                        case '"':
                            quoteCount = 2;
                            break;
                        default:
                            buf.append(c);
                    }
                    
                }
                else {				
                    switch (c) {
                        case ',': case '\n': case '\r':
                            final String colName = buf.toString();
                            m_columns.put(colName, index);
                            headers.add(colName);
                            if (c==',') {
                                buf = new StringBuilder();	// start new column
                                index++;
                            }
                            else {
                                m_headers = headers.toArray(new String[0]);
                                return; 						// reached the end of a row
                            }
                            break;
                        case '"':		// quoted value (only happens if first char in the string)
                            // A quote is only legal as the first character of a value.
                            if (buf.length() == 0) quoteCount = 1;	// start quoted value
                            else throw new IOException("Invalid csv file format.");
                            break;
                        default:
                            buf.append(c);
                    }
                }
            }
			n = reader.read();
			// At end of stream the last column is recorded without a terminator. If the file ends
			// right after a comma, the empty trailing column is added but m_headers is never set.
			if (n <0 ) {
                setEOF();
                final String colName = buf.toString();
                m_columns.put(colName, index);
                headers.add(colName);
                if (c==',') {
                    buf = new StringBuilder();	// start new column	
                    index++;
                }
                else {
                    m_headers = headers.toArray(new String[0]);
                    return; 						// reached the end of a row
                }
			}
		}
	}
			
	/**
	 * Returns the next row of content of from the databank.
	 * @return the values of the row, or null if there is no reader or no data
	 * @throws DatabankException
	 */
	public String[] getNextRowContent() throws DatabankException {
		if (m_reader != null) return getNextRowContent(m_reader);
		else return null;
	}
	
	/**
	 * Get the next row of content from the given reader.
	 * <P>
	 * Rows that contain no values at all are ignored.
	 * </P>
	 * @param reader
	 * @return reference to the array of values, or null if the row has no data
	 * @throws DatabankException
	 */
	private String[] getNextRowContent(Reader reader) throws DatabankException {
		if (reader == null) throw new DatabankException("No reader open.");
		StringBuilder buf = new StringBuilder();
		char c;
		int	n;
		int	quoteCount = 0;
		int index = 0;
		boolean lastCrgRtn = false;
		// The row is sized to the header count and pre-filled with "". Missing trailing fields
		// read as empty, and fields beyond the header count are dropped.
		String[] data = new String[getColumnCount()];
		for (int i=0;i<data.length;i++){
			data[i]="";
		}
		n=0;
		
		// A failure on the first read is a read error, as it is on every later read.
		try {
			n = reader.read();
		} catch (Exception e) {
			throw new DatabankException("Error reading from databank: " + getFilename(), e);
		}
		
		try {
			// Skips the '\n' left by a CRLF that ended the previous row.
			if (n == '\n') n = reader.read();   // possible change to linux format
			
			while (n >=0) {
				c = (char) n;
				if (quoteCount == 2) {		// check if just finished a value and have an embedded "
					switch (c) {
						case ',': case '\n': case '\r':
							if (data.length > index) data[index] = buf.toString();
							buf = new StringBuilder();	// start new column
							index++;
							if (c==',')
								quoteCount = 0;
							else
								return data; 						// reached the end of a row
							break;
						case '"':					// embedded double quote
							buf.append(c);
							quoteCount = 1;
							break;
						default:
							throw new IOException("Invalid csv file format.");
					}
					
				} else {				
					// Inside quotes, commas and line breaks are kept, so one record can span
					// several lines.
					if (quoteCount == 1) {
						switch (c) {
							case '"':
								quoteCount = 2;
								break;
							default:
								buf.append(c);
						}
						
					} else {				
						switch (c) {
							case ',': case '\n': case '\r':
								if ((c == '\n') && lastCrgRtn) {
									// eat the linefeed
									lastCrgRtn = false;
									break;
								}
								if (data.length > index) data[index] = buf.toString();
								buf = new StringBuilder();	// start new column
								index++;
								if (c==',')
									quoteCount = 0;
								else
									return data;
								break;
							case '"':		// quoted value (only happens if first char in the string)
								if (buf.length() == 0) {
									quoteCount = 1;		// first quote in a quoted value
								} else {
									// Quote inside an unquoted value, next char must also be a quote
									n = reader.read();
									c = (char) n;
									if (c == '"') {
										buf.append(c);
										quoteCount = 0;
									} else {
										throw new IOException("Invalid CSV file format: " + getFilename());
									}
								}
								break;
							default:
								buf.append(c);
						}
						lastCrgRtn = (c == '\r');
					}
				}
				
				n = reader.read();
			}
		} catch (IOException ioe) {
			throw new DatabankException("Error reading from databank: " + getFilename(), ioe);
		}

		// The last field of a row that ends at end of stream, with no line break, is stored here.
		if (data.length > index) data[index] = buf.toString();
		if (n<0) {
			setEOF();
		}
		// check if the row data is used
		if (!verifyRowData(data)) 
			return null;
		
		return data;
	}
	
	/**
	 * Analyze the row data, if there is any thing beside the "\n" we'll count it as a row data.
	 * @param data
	 * @return if the array string used or not.
	 */
	private boolean verifyRowData(String[] data){
		// Returns true at the first non-empty field. With no header columns the array is empty, so
		// every row counts as unused.
		for (int j=0;j<data.length;j++){
			if (data[j].length()>0)
				return true;
		}
		return false;
	}
	
	public boolean isEOF() {
		return m_eof;
	}
	
	private void setEOF() {
		m_eof=true;
	}
	
	public String getFilename(){
		return m_filename;
	}
	
	public String getRepository(){
		return m_repository;
	}
}
