/*
 * A file-backed data source exposing its location, file and locality.
 */
package oracle.oats.client.script;

import java.io.File;

public interface IFileDataSrc extends IDataSrc {
	ILocation getLocation();

	File getFile();

	boolean isLocal();
}
