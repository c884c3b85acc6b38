package oracle.oats.client.script;

import java.io.File;
import java.util.Map;

/**
 * Where an asset lives. The String constants are keys of the map from getProperties, and
 * AbsoluteLocation fills PATH. Valid means no error message is set.
 */
public interface ILocation {

	/**
	 * attribute to store the absolute path of the script
	 * 
	 */
	public static final String PATH = "path";

	/**
	 * attriubue to store the relative path (part of the absolute path)
	 * 
	 */

	public static final String RELATIVE_PATH = "relativePath";

	/**
	 * attribute to store the base path that the relative path is based on
	 * 
	 */
	public static final String BASE_PATH = "basePath";

	/**
	 * attribute to store the CCS repository
	 * 
	 */
	public static final String REPOSITORY = "repository";

	/**
	 * attribute to store the OFT categories
	 * 
	 */
	public static final String CATEGORIES = "categories";

	public static final String FILE = "file";

	public static final String URL = "url";

	/**
	 * AbsoluteLocation reports ABSOLUTE and AbstractRelativeLocation reports RELATIVE.
	 */
	public enum Type {
		ABSOLUTE, RELATIVE, REPOSITORY, SCRIPTRELATIVE, URL
	}

	Type getType();

	public boolean isLocal();

	/**
	 * Return the file object represented by this location
	 * 
	 * @return
	 */
	File getFile();

	/**
	 * Determines whether the path is an empty location. Empty location is defined as "".
	 * 
	 * @return
	 */
	boolean isEmpty();

	Map<String, String> getProperties();

	boolean isValid();

	String getError();

	void setError(String error);
}
