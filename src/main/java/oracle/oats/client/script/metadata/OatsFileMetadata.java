package oracle.oats.client.script.metadata;

import java.util.Arrays;
import java.util.Collection;

/** 
 * Holds information about a .mom file, .wg file, .jwg file, or a .zip file
 */

public class OatsFileMetadata {
	
	/**
	 * Chosen from the file extension alone.
	 */
	public enum OatsFileType {
		/** A .mom file */
		MomFile, 
		/** A .wg file */
		WgFile, 
		/** A .jwg file */
		JwgFile, 
		/** A .zip file, which may or may not contain a self-contained script */
		ZipFile, 
		/** A block of data that could be a csv file. We don't attempt to further parse these */
		CsvFile 
	};

	
	public enum OatsFileContentsType {
		/** Stuff in an OMS script file */
		MomScript, 
		/** Stuff in a .wg script file */
		WgScript, 
		/** A Java Agent script */
		JavaAgentScript, 
		/** An OSE script contained in a .jwg file, or any other OSE script that is <i>NOT</i> self-contained */
		OseScript, 
		/** A self-contained OSE script contained in a .zip file */
		OseSelfContainedScript, 
		/** An OSE/OATS databank */
		Databank 
	};
	
	/**
	 * Only fileType is always set. The other fields may be null: .mom and .wg files, and files
	 * that failed to parse, carry no scripts or modules.
	 */
	private final OatsFileType fileType;
	private final OatsFileContentsType contentsType;
	private final OatsScriptMetadata[] allScripts;
	private final OatsScriptMetadata mainScript;
	private final ModuleMetadata[] allRequiredModules;
	private final Exception parseException;
	
	public OatsFileMetadata(OatsFileType fileType, OatsFileContentsType contentsType, Exception parseException, 
			OatsScriptMetadata[] oatsScriptMetadata, OatsScriptMetadata mainScript, Collection<ModuleMetadata> allRequiredModules)
	{
		// Turns the module collection into an array; a null collection stays null.
		this(fileType, contentsType, parseException, oatsScriptMetadata, mainScript, 
		        allRequiredModules == null ? null : allRequiredModules.toArray(new ModuleMetadata[allRequiredModules.size()]));
	}
	
	/**
	 * The arrays are stored as passed, so later changes made by the caller show through here.
	 */
	public OatsFileMetadata(OatsFileType fileType, OatsFileContentsType contentsType, Exception parseException,
			OatsScriptMetadata[] allScripts, OatsScriptMetadata mainScript, ModuleMetadata[] allRequiredModules)
	{
		this.fileType = fileType;
		this.contentsType = contentsType;
		this.parseException = parseException;
		this.allScripts = allScripts;
		this.mainScript = mainScript;
		this.allRequiredModules = allRequiredModules;
	}

	/** 
	 * Tells whether or not this file is likely a valid OSE script. In some cases no attempt to parse was even attempted,
	 * so it still might be an OSE file in such cases, even though there was no attempt to parse.
	 *  <br/><br/>
	 * If this method returns false, then you <b>can be sure</b> this is <i>not</i> an OATS/OSE script.
	 */
	public boolean appearsValid() { return parseException == null; }
	
	public OatsFileContentsType getContentsType() {	return contentsType; }
	public OatsFileType getFileType() { return fileType; }
	public Exception getParseException() { return parseException; }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing array, so this never fails on partially
        // filled metadata.
        return new StringBuilder("OseFileMetadata[")
        .append(parseException).append(", ")
        .append(fileType).append(", ")
        .append(contentsType).append(", ")
        .append(Arrays.toString(allScripts)).append(", ")
        .append(mainScript).append(", ")
        .append(Arrays.toString(allRequiredModules))
        .append("]")
        .toString();
    }
	
}
