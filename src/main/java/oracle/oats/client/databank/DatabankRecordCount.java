package oracle.oats.client.databank;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import oracle.oats.services.StorageManager.StorageException;

/**
 * Counts data records in a CSV databank; the header line is not counted. The reader is always
 * closed before the constructor returns.
 */
public class DatabankRecordCount  
{
	public static int MAX_RECORD_COUNT = 200000;
	public static int BIG_FAKE_RECORD_COUNT = Integer.MAX_VALUE;

	private String m_key;
	private int    m_totalRecords = 0;
	private Reader m_reader;
	private long   m_lastModified;
	
	protected DatabankRecordCount(final String repository, final String filename, final String key) throws IOException {
		m_key = key;

		final DatabankReadersFactory readers = DatabankReadersFactory.getInstance();
		m_reader = readers.getReader(repository, filename);
		try {
			// The modification time lets DatabankLookupper reuse this count while the file is unchanged.
			m_lastModified = DatabankLookupper.getStorageManager().exists(repository, filename).lastModified();
		}
		catch(StorageException e) {
			throw new IOException(e.getMessage());
		}

		m_totalRecords = 0;
		try {
			//the first line is the header
			boolean rc = readCSVLine(m_reader);
			if (rc == false)
				return;//empty file

			do {
				rc = readCSVLine(m_reader);
				if (rc == false)
					break;

				++m_totalRecords;

				// Counting stops at 200000 records and the count becomes Integer.MAX_VALUE, so
				// large files are reported as unbounded rather than scanned to the end.
				if (m_totalRecords >= MAX_RECORD_COUNT) {
					m_totalRecords = BIG_FAKE_RECORD_COUNT;//only assign max number of records to this file
					break;
				}
			} while (true);
		}
		finally {
			// Runs on every path, including the header-only and exception cases.
			m_reader.close();
			m_reader = null;
		}
	}
	
	protected DatabankRecordCount(final String filename, final String key) throws IOException {
		m_key = key;
		
		final DatabankReadersFactory readers = DatabankReadersFactory.getInstance();
		m_reader = readers.getReader(filename);
		m_lastModified = new File(filename).lastModified();

		m_totalRecords = 0;
		try {
			//the first line is the header
			boolean rc = readCSVLine(m_reader);
			if (rc == false)
				return;//empty file

			do {
				rc = readCSVLine(m_reader);
				if (rc == false)
					break;

				++m_totalRecords;

				if (m_totalRecords >= MAX_RECORD_COUNT) {
					m_totalRecords = BIG_FAKE_RECORD_COUNT;//only assign max number of records to this file
					break;
				}
			} while (true);
		}
		finally {
			m_reader.close();
			m_reader = null;
		}
	}
	
	/**
	 * This stops reading at the end of a line ...
	 * @param reader
	 */
	private  boolean readCSVLine(final Reader reader) throws IOException {
		
		// Leading CR and LF are skipped, so CRLF pairs and blank lines never count as a record. A
		// newline inside quotes does not end the line.
		boolean trimmingNewLinesAtStartOfLine=true;
		boolean isInQuote=false; 
		boolean isAfterDoubleQuote = false;
		int lineLength=0;

		int n = reader.read();
		if (n < 0)//reader at end of buffer
			return false;//has definitely no line to grab ...
		
		while (n >= 0) {
			final char c = (char)n;
			if (trimmingNewLinesAtStartOfLine) {
				switch(c) {
				case '\r' : break;//skip these and try next byte
				case '\n' : break;//skip these and try next byte
				default   : trimmingNewLinesAtStartOfLine = false; break;
				}//end of switch
			}
			
			if (trimmingNewLinesAtStartOfLine == false) {
				++lineLength;
				if (isInQuote==false) {
					switch (c) {
						case ('\"') : {
						   isInQuote = true;
						   break;
						}
						case '\n'	: //LEAVING!
						case '\r'	: //LEAVING! 
						case ','	: {
						  // A comma ends the field, so the quote state is reset for the next
						  // field.
						  if (c != ',') {//else just toss this comma
						     return true;
						  }
						  else {//continue to next byte
							isInQuote = false;
							isAfterDoubleQuote = false;//we are done dealing with it
						  }
						  break;
						}
						default : {
							// Any character other than a separator after a closing quote is
							// rejected; for example "a"b throws.
							if (isAfterDoubleQuote == true) {
								//nothing but a separator may follow a closing quote
								throw new IOException("Invalid csv file format.");
							}
							break;
						}
					}//end of switch (c)
				}//end of !isInQuote
				else {//if (isInQuote) 
					switch (c) {
						case '\"'	: isInQuote = false;
									  isAfterDoubleQuote = true;//update condition for checking the next char following dbquote
								      break;
						default		: break;
					}
				}//end-of-else of if/else of isInQuote

			}//end-of-if (trimmingNewLinesAtStartOfLine == false) {

			n = reader.read();
		}//while (n >= 0)
		
		// A last line without a trailing newline still counts; a run of only newlines up to EOF
		// returns false.
		if (lineLength > 0)
			return true;//eof possible
		
        return false;
	}
    
	public  String getKey() {
		return m_key;
	}
	
	public  void setKey(String k) {
		m_key = k;
	}
	
	public  int  getRecordCount() {
		return m_totalRecords;
	}
	
	public  long lastModified() {
		return m_lastModified;
	}
}
