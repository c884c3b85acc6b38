package oracle.oats.client.databank;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import oracle.oats.core.SettingsConstants;
import oracle.oats.services.SettingsManager.ISettingsManager;
import oracle.oats.services.StorageManager.ILocationInfo;
import oracle.oats.services.StorageManager.IStorageManager;
import oracle.oats.services.StorageManager.StorageException;

import org.apache.log4j.Logger;

/**
 * you must use this class to get a reader to any kind of csv file
 */
public class DatabankReadersFactory {
	
	private final static Logger  g_logger = Logger.getLogger(DatabankReadersFactory.class .getName());

	/**
	 * Created eagerly, so getInstance never returns null; the settings manager stays null until
	 * setSettingsManager is called.
	 */
	private final static DatabankReadersFactory g_instance = new DatabankReadersFactory();
	private ISettingsManager   m_settingsmanager = null;
	
	private DatabankReadersFactory() {
	}
	
	/**
	 * usual singleton pattern
	 * @return DatabankReadersFactory object
	 */
	public static DatabankReadersFactory getInstance() {
		return g_instance;
	}
	
	/**
	 * Checks that the file exists first, so a missing file fails with an IOException naming both
	 * repository and file. Every StorageException becomes an IOException carrying only its
	 * message.
	 */
	public Reader getReader(final String repository,
                            final String filename) throws IOException{
		final IStorageManager    sm = DatabankLookupper.getStorageManager();
		
		try {
			final ILocationInfo file = sm.exists(repository, filename);
			if (file == null) {
				throw new IOException("Cannot find the databank file (repos=" + repository + ", file=" + filename + ").");
			}
			
			if (g_logger.isDebugEnabled()) {
		        final StringBuilder sb = 
                    new StringBuilder("Attaching reader to databank file (repos=")
                        .append(repository).append(", file=").append(filename)
                        .append(", size=").append(file.length());
		        g_logger.debug(sb.toString());
			}
		}
		catch(StorageException e) {
			throw new IOException(e.getMessage());
		}
		
		try {
			return getReader(sm.loadThroughStream(repository, filename));
		}
		catch(StorageException e) {
			throw new IOException(e.getMessage());
		}
	}
	

	public Reader getReader(final String fullfilename) throws IOException {
		// A null, empty or whitespace-only name is rejected before any file access.
		if(fullfilename == null || fullfilename.trim().length() == 0) {
			throw new IOException("Could not get content from an empty file name!");
		}
		
		final File dataBankFile = new File(fullfilename);
		if (dataBankFile.exists() == false) {
			throw new IOException("Databank file does not exist with the file name: " + fullfilename);
		}
		
		// Any failure while opening the file is rethrown as an IOException with the original
		// message only.
		try {
			return getReader(new FileInputStream(dataBankFile));
		}
		catch(Exception e) {
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * The BOM must be consumed here, before decoding, or the decoder would return the marker as a
	 * leading character of the header line.
	 */
	public  Reader getReader(InputStream stream) throws IOException {
		final String[] charset = new String[1];//0 - reader charsetname
		stream = getCharsetAndSkipBOMMarker(stream, charset);
		
		//must pass a stream whose bom byte code was already skipped ABOVE
		int size = 20480;//20K - default content buffer size
		try {
			if (m_settingsmanager != null) {
			  size = m_settingsmanager.lookupInt(SettingsConstants.DATABANK_CONTENTBUFFERSIZE);
			}
		}
		catch(Throwable t1){
			//ignore - keep the default buffer size
		}
		
		return (new BufferedReader(new InputStreamReader(stream, charset[0]), size));
	}
	
	/**
	 * returns a stream which has been already skipped the BOM marker
	 * @param charset out parameter
	 * @param stream to determine charset or skip BOM marker ...
	 * NEVER FORGET TO ASSIGN THE RETURNED VALUE TO THE STREAM USED AS A PARAMETER ...
	 */
	private   InputStream getCharsetAndSkipBOMMarker(InputStream stream,
                                                     String[] charset) throws IOException {

		// Scratch buffer; no more than two bytes are read into it at a time.
		final byte[] inbytes = new byte[5];

		int count = -1;//count bytes read
		//determine charset using the BOM bytes ...
		//EF BB BF    UTF-8
		//FE FF       UTF-16BE
		//FF FE       UTF-16LE
		//00 00 FE FF UTF-32BE
		//FF FE 00 00 UTF-32LE
		//we use reset to start fresh
		try {
			// reset() below needs mark support, so the stream may be replaced by a buffered
			// wrapper; callers must use the returned stream.
			if (stream.markSupported() == false) {
				stream = new BufferedInputStream(stream);
			}
		}
		catch(Throwable tt) {
			//no stream - just ignore
		}
		
		// The limit of 5 covers the longest probe of 4 bytes, so reset() still works after any
		// branch.
		stream.mark(5);//reset on this stream to get 5 bytes
		count = stream.read(inbytes, 0, 2);
		// Fewer than two bytes cannot hold any BOM, so the platform default encoding is used.
		if (count < 2) {//fast work ...
			charset[0] = System.getProperty("file.encoding");//use platform's by default
		}
		else if ((inbytes[0] == (byte)0xef) && (inbytes[1] == (byte)0xbb)) {//EF BB BF UTF-8
			count = stream.read(inbytes, 0, 1);
			if ((count == 1) && (inbytes[0] == (byte)0xbf)) {//casted to byte
				charset[0] = "UTF-8";//just update charset - stream will skip the protocol mark
			}
		}
		else if ((inbytes[0] == (byte)0xfe) && (inbytes[1] == (byte)0xff)) {//FE FF UTF-16BE
			charset[0] = "UTF-16BE";//just update charset - stream will skip the protocol mark
		}
		else if ((inbytes[0] == (byte)0x00) && (inbytes[1] == (byte)0x00)) {//00 00 FE FF UTF-32BE
			count = stream.read(inbytes, 0, 2);
			if ((count == 2) && (inbytes[0] == (byte)0xfe) && (inbytes[1] == (byte)0xff)) {
				charset[0] = "UTF-32BE";
			}
		}
		else if ((inbytes[0] == (byte)0xff) && (inbytes[1] == (byte)0xfe)) {//FF FE UTF-16LE or UTF-32LE
			count = stream.read(inbytes, 0, 2);
			if ((count == 2) && (inbytes[0] == (byte)0x00) && (inbytes[1] == (byte)0x00)) {
				charset[0] = "UTF-32LE";//could not be UTF-16LE

			}
			else {
				// FF FE not followed by 00 00 is UTF-16LE: rewind and skip only the two BOM bytes,
				// so the two peeked bytes are read again as data.
				stream.reset();//set back to reference when mark method was called - good idea to reset to start
				stream.read(inbytes,0, 2);
				charset[0] = "UTF-16LE";
			}
		}
		
		// No BOM matched, including partial matches such as EF BB without BF. Rewind so no content
		// byte is lost.
		if (charset[0] == null) {
		  stream.reset();//set back to original pointer	
		  charset[0] = System.getProperty("file.encoding");
		}
		
		return stream;
	}
	
	public  ISettingsManager getSettingsManager() {
		return m_settingsmanager;
	}
	
	public  void setSettingsManager(ISettingsManager mgr) {
		m_settingsmanager = mgr;
	}
}
