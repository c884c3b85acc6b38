/*
 * Classifies a file by its extension and, for zip-based formats, by the entries inside it. .mom
 * and .wg files are classified without reading them. A .jwg is opened as a zip, and a root
 * module.properties decides between an OSE script and a Java agent script. A .zip counts only when
 * it has a root .selfcontained entry, and then each module.properties inside defines one script.
 * The file filters call getOatsFileMetadata for every file they test, so each test may open and
 * scan a zip.
 */
package oracle.oats.client.script.metadata;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.oats.util.ArrayUtil;
import oracle.oats.utilities.osgi.Version;
import oracle.oats.utilities.repository.RepositoryPath;
import oracle.oats.utilities.repository.RepositoryPaths;

/**
 * Factory that creates {@link OatsFileMetadata} for files.
 */
public class OatsFileMetadataFactory {

	/** Enum that describes the type of factory that was created */
	public enum FactoryType {
		/** Doesn't try to cache miscellaneous things like modules and scripts, just parses and tells you what was found */
		Filesystem };
	
	/**
	 * Used whenever a script has no version.txt entry or that entry has no version property.
	 */
	private static final ScriptVersion DEFAULT_SCRIPT_VERSION = new ScriptVersion(9, 0, 0);
	private static final OatsFileMetadataFactory SINGLETON = new OatsFileMetadataFactory();
	
	/**
	 * The factory type is ignored; every caller shares one instance.
	 */
	public static OatsFileMetadataFactory getInstance(FactoryType factoryType) {
		return SINGLETON;
	}
	
	/**
	 * Prints the metadata found for one fixed .jwg path, or null.
	 */
	public static void main(String[] args) throws Exception {
		File file = new File("/usr/oracleats9.1.0/OFT/Default!/10pgLoad_9.0/10pgLoad_9.0.jwg");
		System.out.println(getInstance(FactoryType.Filesystem).getOatsFileMetadata(file));
	}

    /**
     * Creates a {@link FileFilter} from the list of input {@link OatsFileMetadata.OatsFileType}s and
     * {@link OatsFileMetadata.OatsFileContentsType}s.
     * 
     * This method will filter out all directories
     */
    public FileFilter createFileFilter(Set<OatsFileMetadata.OatsFileType> fileTypes, Set<OatsFileMetadata.OatsFileContentsType> contentTypes) {
        // Directories are rejected, because getOatsFileMetadata returns null for them.
        return createFileFilter(fileTypes, contentTypes, false);
    }
    
    /**
     * Creates a {@link FileFilter} from the list of input {@link OatsFileMetadata.OatsFileType}s and
     * {@link OatsFileMetadata.OatsFileContentsType}s.
     *
     * @param includeDirectories true if directories should be included in the resultset
     */
	public FileFilter createFileFilter(final Set<OatsFileMetadata.OatsFileType> fileTypes, final Set<OatsFileMetadata.OatsFileContentsType> contentTypes, final boolean includeDirectories) {
		return new FileFilter() {
            @Override
            public boolean accept(File pathname) {

                // When includeDirectories is false, a directory goes on to getOatsFileMetadata,
                // gets null and is rejected.
                if (pathname.isDirectory() && includeDirectories) {
                    return true;
                }
                
                // An IOException, such as a .jwg or .zip that is not a readable zip, rejects the
                // file. ParseException never reaches here, and runtime exceptions still propagate.
                try {
                    OatsFileMetadata fileMetadata = getOatsFileMetadata(pathname);
                    // Null covers directories, unrecognised extensions and zips without a
                    // .selfcontained entry.
                    if (fileMetadata == null) {
                        return false;
                    } else if (!fileTypes.contains(fileMetadata.getFileType())) {
                        return false;
                    } else if (!contentTypes.contains(fileMetadata.getContentsType())) {
                        return false;
                    } else {
                        return true;
                    }
                } catch (IOException e) {
                    return false;
                }
            }
        };
	}
	
	/**
	 * Returns information about this file, or {@code null} if there is no information (i.e. if it's a directory)
	 */
	public OatsFileMetadata getOatsFileMetadata(File file) throws IOException {
		
		// A directory has no OatsFileMetadata.
		
		if (file.isDirectory()) {
			return null;
		}

		// Determine the file type from the text after the last "."
		
		String extension = null;
		String name = file.getName();
		// The extension is the text after the last dot, matched case-sensitively, so a.b.jwg gives
		// jwg, and A.MOM matches nothing.
		int indexOfLastPeriod = name.lastIndexOf('.');
		
		if (indexOfLastPeriod > -1) {
			extension = name.substring(indexOfLastPeriod + 1);
		}

		// extension could be null
		if (extension != null) {
			OatsFileMetadata.OatsFileType fileType = null;
			OatsFileMetadata.OatsFileContentsType contentsType = null;
			
			if ("mom".equals(extension)) {
				fileType = OatsFileMetadata.OatsFileType.MomFile;
				contentsType = OatsFileMetadata.OatsFileContentsType.MomScript;
				// Classified by name alone; the file is not opened, and a corrupt or missing .mom
				// still gets metadata.
				return new OatsFileMetadata(fileType, contentsType, null, null, null, (ModuleMetadata[]) null);
			}

			if ("wg".equals(extension)) {
				fileType = OatsFileMetadata.OatsFileType.WgFile;
				contentsType = OatsFileMetadata.OatsFileContentsType.WgScript;
				return new OatsFileMetadata(fileType, contentsType, null, null, null, (ModuleMetadata[]) null);
			}

			if ("jwg".equals(extension)) {
				fileType = OatsFileMetadata.OatsFileType.JwgFile;

				try {
					// A file that is not a zip makes this throw an IOException, which propagates
					// to the caller.
					ZipFile zipFile = new ZipFile(file);
					try {
						// Looks only for module.properties at the archive root; nested ones are
						// not considered for a .jwg.
						Collection<ModuleMetadata> modules = getScriptModules(zipFile, ".");
						// Null means no root module.properties at all. A module.properties that
						// lists no modules still gives an empty list and so an OSE script.
						if (modules == null) {
							contentsType = OatsFileMetadata.OatsFileContentsType.JavaAgentScript;
						} else {
							contentsType = OatsFileMetadata.OatsFileContentsType.OseScript;
						}

						ScriptVersion scriptVersion = null;
						OatsScriptMetadata oatsScriptMetadata = null;

						if (contentsType == OatsFileMetadata.OatsFileContentsType.OseScript) {
							// The version is read only for OSE scripts. A Java agent script gets
							// no script metadata and null arrays.
							scriptVersion = getScriptVersion(zipFile, ".");
							if (scriptVersion == null) {
								scriptVersion = DEFAULT_SCRIPT_VERSION;
							}
							// The script is named after the file, so 10pgLoad.jwg yields 10pgLoad.
							oatsScriptMetadata = new OatsScriptMetadata(getFileNameWithoutExt(file.getName()), scriptVersion, modules);
						}

						return new OatsFileMetadata(
						        fileType, 
						        contentsType, 
						        null, 
						        oatsScriptMetadata == null ? null : new OatsScriptMetadata[] {oatsScriptMetadata}, 
                                oatsScriptMetadata,
                                modules);
					} finally {
						// Closing in finally releases the archive on both the normal return and a
						// ParseException.
						zipFile.close();
					}
				} catch (ParseException e) {
					// contentsType may be unset or unreliable here, since the file could not be parsed.
					return new OatsFileMetadata(fileType, contentsType, e, null, null, (ModuleMetadata[]) null);
				}
			}
			
			if ("zip".equals(extension)) {
				fileType = OatsFileMetadata.OatsFileType.ZipFile;
				
				try {
					ZipFile zipFile = new ZipFile(file);
					try {
						// Only a .selfcontained entry at the archive root marks the zip as a
						// self-contained script.
						String[] selfContainedInfo = getSelfContainedScriptData(zipFile, ".");
						
						if (selfContainedInfo != null) {
							contentsType = OatsFileMetadata.OatsFileContentsType.OseSelfContainedScript;
							// Element 1 is the name read from .selfcontained minus its last four
							// characters, matched below against script names.
							String mainScriptName = selfContainedInfo[1];
							
							// A HashSet keeps modules that several scripts require once, by
							// ModuleMetadata's equals and hashCode.
							Set<ModuleMetadata> allModules = new HashSet<ModuleMetadata>();
							List<OatsScriptMetadata> scripts = new ArrayList<OatsScriptMetadata>();
							OatsScriptMetadata mainScript = null;
							
							Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
							ZipEntry zipEntry = zipEntries.hasMoreElements() ? zipEntries.nextElement() : null;					
							while (zipEntry != null) {
								
								String originalEntryName = zipEntry.getName();
								
								// Normalize the path separators to '/'
								String entryName = originalEntryName.replace('\\', '/');
								
								// endsWith matches module.properties at any depth, and any name
								// ending that way. Each match becomes one script.
								if (!zipEntry.isDirectory() && entryName.endsWith("module.properties")) {
									// The script's directory is taken from the module.properties
									// path and used to find its version.txt.
									RepositoryPath parentPath = RepositoryPaths.get(entryName).getParent();

									Collection<ModuleMetadata> scriptModules = getScriptModules(zipFile, zipEntry);
									allModules.addAll(scriptModules);

									// Each call rescans all entries for version.txt in the same
									// directory as this module.properties.
									ScriptVersion scriptVersion = getScriptVersion(zipFile, 
									        parentPath.toString());
									if (scriptVersion == null) {
										scriptVersion = DEFAULT_SCRIPT_VERSION;
									}

									// The script is named by parentPath.getName(), and this name
									// is what gets compared with the .selfcontained name.
									scripts.add(new OatsScriptMetadata(parentPath.getName().toString(), scriptVersion, scriptModules));
								}
								zipEntry = zipEntries.hasMoreElements() ? zipEntries.nextElement() : null;
							}
							
							// The first script whose name matches becomes the main script. If none
							// matches, mainScript stays null while scripts and modules are still
							// returned.
							for (OatsScriptMetadata script : scripts) {
								if (mainScriptName.equals(script.getScriptName())) {
									mainScript = script;
									break;
								}
							}
							
							return new OatsFileMetadata(
							        fileType, 
							        contentsType, 
							        null, 
							        scripts.toArray(new OatsScriptMetadata[scripts.size()]), 
													mainScript, 
													allModules.toArray(new ModuleMetadata[allModules.size()]));
						} else {
							// A zip without .selfcontained is treated like an unknown file, so
							// file filters reject it.
							return null;
						}
					} finally {
						zipFile.close();
					}
				} catch (ParseException e) {
					// A failure while reading modules or versions still yields metadata, with the
					// exception set so appearsValid returns false.
					return new OatsFileMetadata(fileType, contentsType, e, null, null, (ModuleMetadata[]) null);
				}
			}
		}
		
		// Reached for names with no dot and for extensions other than the four handled above.
		return null;
	}
    
	protected Collection<ModuleMetadata> getScriptModules(ZipFile zipFile, ZipEntry moduleZipEntry) throws IOException, ParseException {
		InputStream inStream = zipFile.getInputStream(moduleZipEntry);
		try {
			// The stream is closed in finally whether parsing succeeds or throws.
			return getScriptModules(inStream);
		} finally {
			inStream.close();
		}
	}
	
	protected Collection<ModuleMetadata> getScriptModules(ZipFile zipFile, String relativePath) throws IOException, ParseException {
	    // The target is built from relativePath and normalised by RepositoryPaths before comparing
	    // it with each entry name.
	    String searchingFor = RepositoryPaths.get(relativePath + '/' + "module.properties").toString();
	    
	    Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
	    ZipEntry zipEntry = zipEntries.hasMoreElements() ? zipEntries.nextElement() : null;                 
	    
        while (zipEntry != null) {
            String originalEntryName = zipEntry.getName();
            
            // Normalize the path separators to '/'
            String entryName = originalEntryName.replace('\\', '/');
            
            // Backslashes in entry names were turned into forward slashes, so archives written
            // with either separator match. The first non-directory match wins.
            if (!zipEntry.isDirectory() && searchingFor.equals(entryName)) {
                return getScriptModules(zipFile, zipEntry);
            }
            
            zipEntry = zipEntries.hasMoreElements() ? zipEntries.nextElement() : null;
        }
        
        // Null, not an empty list, tells the caller that no module.properties exists, and the .jwg
        // branch uses that to pick JavaAgentScript.
        return null;
	}
	
	/**
	 *  This will return a 2-element array containing the name read from the <code>.selfcontained</code> entry,
	 *  and that name without its last four characters (the main script name without extension).
	 *  <br/><br/>
	 *  If there is no <code>.selfcontained</code> entry, the result will be null.
	 */
	protected String[] getSelfContainedScriptData(ZipFile zipFile, String relativePath) throws IOException, ParseException {
        String searchingFor = RepositoryPaths.get(relativePath + '/' + ".selfcontained").toString();
        
        Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
        ZipEntry zipEntry = zipEntries.hasMoreElements() ? zipEntries.nextElement() : null;                 
        
        while (zipEntry != null) {
            String originalEntryName = zipEntry.getName();
            
            // Normalize the path separators to '/'
            String entryName = originalEntryName.replace('\\', '/');
            
            if (!zipEntry.isDirectory() && searchingFor.equals(entryName)) {
                // Only the first matching entry is read.
                return getSelfContainedScriptData(zipFile, zipEntry);
            }
            
            zipEntry = zipEntries.hasMoreElements() ? zipEntries.nextElement() : null;
        }
        
        return null;
	}
	
	protected ScriptVersion getScriptVersion(ZipFile zipFile, String relativePath) throws IOException, ParseException {
	    String searchingFor = RepositoryPaths.get(relativePath + '/' + "version.txt").toString();
	    
	    Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
	    ZipEntry zipEntry = zipEntries.hasMoreElements() ? zipEntries.nextElement() : null;                 
	    
        while (zipEntry != null) {
            String originalEntryName = zipEntry.getName();
            
            // Normalize the path separators to '/'
            String entryName = originalEntryName.replace('\\', '/');
            
            if (!zipEntry.isDirectory() && searchingFor.equals(entryName)) {
                // Returns null when version.txt exists but has no version property.
                return getScriptVersion(zipFile, zipEntry);
            }
            
            zipEntry = zipEntries.hasMoreElements() ? zipEntries.nextElement() : null;
        }
        
        return null;
	}
	
	// Reads the "version" property from a properties stream
	protected ScriptVersion getScriptVersion(InputStream inStream) throws IOException, ParseException {
		Properties props = new Properties();
		props.load(inStream);
	    
	    String version = props.getProperty("version");
	    if (version != null) {
	        // A malformed value makes ScriptVersion.parse throw ParseException, and the whole file
	        // is then reported as failing to parse.
	        return ScriptVersion.parse(version);
	    } else {
	        return null;
	    }
	}
    
	protected ScriptVersion getScriptVersion(ZipFile zipFile, ZipEntry versionZipEntry) throws IOException, ParseException {
		InputStream inStream = zipFile.getInputStream(versionZipEntry);
		try {
			return getScriptVersion(inStream);
		} finally {
			inStream.close();
		}
	}
	
	protected String[] getSelfContainedScriptData(InputStream inStream) throws IOException, ParseException {
        byte[] bytes = ArrayUtil.readUntilEOF(inStream);
        // The entry's entire content, decoded as UTF-8, is the name, including any trailing
        // whitespace or newline.
        String directoryName = new String(bytes, Charset.forName("UTF-8"));
        // Demo.zip gives Demo. Any trailing characters after .zip shift the cut, and content
        // shorter than four characters throws StringIndexOutOfBoundsException.
        String mainScriptName = directoryName.substring(0, directoryName.length() - ".zip".length());
        return new String[] {directoryName, mainScriptName} ;
    }
	
    protected String[] getSelfContainedScriptData(ZipFile zipFile, ZipEntry selfContainedZipEntry) throws IOException, ParseException {
        InputStream inStream = zipFile.getInputStream(selfContainedZipEntry);
        try {
            return getSelfContainedScriptData(inStream);
        } finally {
            inStream.close();
        }
    }
	
	protected String getFileNameWithoutExt(String filename) {
		int lastIndexOf = filename.lastIndexOf('.');
		// a.b.jwg gives a.b, while a name with no dot is returned unchanged.
		return filename.substring(0, lastIndexOf == -1 ? filename.length() : lastIndexOf);
	}
	
	// Reads the numbered "module.id.N" entries of a module.properties stream
	protected Collection<ModuleMetadata> getScriptModules(InputStream modulePropertyStream) throws IOException, ParseException {
	    Properties props = new Properties();
	    
	    // Verify that we can load this as a module.properties file
	    props.load(modulePropertyStream);
	    
	    // Sized to the property count, which is also the upper bound of the numbered keys read
	    // below.
	    ArrayList<ModuleMetadata> list = new ArrayList<ModuleMetadata>(props.size());
	    // Keys module.id.1 through module.id.N are read, where N is the total number of properties;
	    // a number that is missing, because another key takes its place, is skipped.
	    for (int i = 1; i <= props.size(); i++) {
	        String id = props.getProperty("module.id." + i);
	        if (id == null) {
	            continue;
	        }
	        // The module id runs up to ;version= when present, so com.x;version=1.2.0 gives module
	        // com.x and version 1.2.0.
	        int endIndex = id.indexOf(";version=") == -1 ? id.length() : id.indexOf(";version=");
	        String module = id.substring(0, endIndex);
	        // With no ;version= marker the module is recorded with a null version, not parsed.
	        String version = endIndex < id.length() ? id.substring(endIndex + ";version=".length()) : null;
	        list.add(new ModuleMetadata(module, version == null ? null : Version.parseVersion(version)));
	    }
	    return list;
	}	
}
