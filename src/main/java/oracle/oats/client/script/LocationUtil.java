/*
 * Tests whether one local path lies inside another and turns a local location into a
 * RelativeLocation against a base directory. toRelative first uses isInnerLocation, which compares
 * canonical files. For an inner path it cuts the base prefix off the canonical path. Otherwise
 * relativeFromExternalLocation requires the same UNC server, or the same drive letter, and then
 * climbs from the base through testForInner to an ancestor that contains the target, building a
 * "../" prefix on the way. The string helpers recognise Windows drive and UNC forms on any
 * platform and accept both slash kinds.
 */
package oracle.oats.client.script;

import java.io.File;
import java.io.IOException;

public class LocationUtil {
	
	/**
	 * A forward slash is used because every built relative path has its backslashes turned into
	 * forward slashes.
	 */
	private static final String SEGMENT_UP = "../";

    public static boolean isInnerLocation(ILocalLocation testedLoc, ILocalLocation baseLoc) {
        
        return isInnerLocation(testedLoc.getAbsolutePath(), baseLoc.getAbsolutePath());
    }
    
    public static boolean isInnerLocation(ILocalLocation testedLoc, String absoluteBasePath) {
        
        return isInnerLocation(testedLoc.getAbsolutePath(), absoluteBasePath);
    }
    
    public static boolean isInnerLocation(String absoluteTestedPath, String absoluteBasePath) {
       
        File testedFile = new File(absoluteTestedPath);
        File baseFile = new File(absoluteBasePath);
        
        return isInnerLocation(testedFile, baseFile);
    }
    
    /**
     * Both files are made canonical, so "." and ".." segments are resolved before the comparison;
     * an IOException during this makes the answer false. The base counts as inside itself.
     * Otherwise the tested file's parents are walked: tested /repo/a/b.xml against base /repo
     * checks /repo/a, then /repo, and matches.
     */
    public static boolean isInnerLocation(File testedFile, File absoluteBaseFile) {
        
        File absoluteBaseCanonicalFile;
        File testedCanonicalFile;
        
        try {
            absoluteBaseCanonicalFile = absoluteBaseFile.getCanonicalFile();
            testedCanonicalFile = testedFile.getCanonicalFile();
        } catch (IOException e) {
            return false;
        }
        
        if (testedCanonicalFile.equals(absoluteBaseCanonicalFile)) {
            return true;
        }
        
        for (File parentFile = testedCanonicalFile.getParentFile(); parentFile != null; 
                parentFile = parentFile.getParentFile()) {
            
            if (parentFile.equals(absoluteBaseCanonicalFile)) {
                return true;
            }
        }
        
        return false;
    }
    
    public static RelativeLocation toRelative(ILocalLocation location, String absoluteBasePath) {
        
        return toRelative(location, new AbsoluteLocation(absoluteBasePath));
    }
    
    /**
     * Yields null when the inner branch throws, and otherwise whatever
     * relativeFromExternalLocation gives.
     */
    public static RelativeLocation toRelative(ILocalLocation location, ILocalLocation absoluteBaseLocation) {
        
        RelativeLocation result = null;
        
        if (isInnerLocation(location, absoluteBaseLocation)) {
          
            File baseFile = absoluteBaseLocation.getFile();
            String absoluteBasePath = baseFile.getAbsolutePath();
           
            String relPath = location.getAbsolutePath();
            
            try {
                // The inner test compared canonical paths, so the substring works on them too.
                absoluteBasePath = baseFile.getCanonicalPath();
                relPath = new File(relPath).getCanonicalPath();
                // Skips the base prefix plus one separator. Base /repo and target /repo/lib/x.jar
                // give pos 5 + 1 = 6 and "lib/x.jar". A root base such as "/" already ends in a
                // separator, so no extra character is skipped.
                int pos = absoluteBasePath.length();

                if (new File(absoluteBasePath).getParentFile() != null) {
                    pos++;
                }

                relPath = relPath.substring(pos);
                relPath = relPath.replace('\\', '/');
                
                return new RelativeLocation(relPath, baseFile);
            } catch (Exception e) {

            }          
        } else {
            return relativeFromExternalLocation(location, absoluteBaseLocation);
        }
        
        return result;
    }

    /**
     * Returns null when the two paths name different UNC servers, compared without regard to case,
     * or, for non-UNC paths, different drive letters. Unix paths have neither, so both checks pass
     * for them.
     */
    public static RelativeLocation relativeFromExternalLocation(ILocalLocation location, ILocalLocation absoluteBaseLocation) {
        File parFile = absoluteBaseLocation.getFile();
        
        String testLocation = location.getAbsolutePath();
        
        String uncDev1 = getUNCDevice(parFile.getAbsolutePath());
        String uncDev2 = getUNCDevice(testLocation);
        
        if (!uncDev2.equalsIgnoreCase(uncDev1)) {
            return null;
        }
        
        //test the device ID
        if (uncDev1.length() == 0) {
            String d1 = getDeviceRoot(parFile.getAbsolutePath());
            String d2 = getDeviceRoot(testLocation);
            
            if (!d1.equalsIgnoreCase(d2)) {
                return null;
            }
        }
        
        // A one-element array, so that the recursive testForInner can pass back how many parent
        // steps it climbed.
        int[] segUp = new int[1];
        
        // Base /usr/test and target /usr/lib/a.jar give one step up, common parent /usr, and the
        // result "../lib/a.jar".
        if (testForInner(testLocation, parFile, segUp)) {
            StringBuilder sbRelPath = new StringBuilder();
            
            File commonParent = parFile;
            for (int i = 0; i < segUp[0]; i++) {
                commonParent = commonParent.getParentFile();
                sbRelPath.append(SEGMENT_UP);
            }
            
            try {
                //---------------------------------------------------------------------------------------------------------------------------------------------------
                //     location                                             commonParent                                         parFile
                //---------------------------------------------------------------------------------------------------------------------------------------------------
                //  /repo1                                                 /                                               /  (root under UNIX based systems)
                //---------------------------------------------------------------------------------------------------------------------------------------------------
                // C:\\                                                   C:\                                             C:\  (root drive under Windows)
                //---------------------------------------------------------------------------------------------------------------------------------------------------
                // \\server                                             \\server                                         \\  (the parFile is only the share name)
                //---------------------------------------------------------------------------------------------------------------------------------------------------
                // C:\test                                               C:\test                                      C:\test\ (the parFile is only the folder name) 
                //---------------------------------------------------------------------------------------------------------------------------------------------------
                //   /test                                              /test                                             /usr/test
                //---------------------------------------------------------------------------------------------------------------------------------------------------
                String relPathDown = testLocation;
                
                // Equal length means the target is the common parent itself, so no downward part
                // follows the "../" prefix.
                if (relPathDown.length() == commonParent.getAbsolutePath().length()) {
                    relPathDown = "";
                } else if (commonParent.getParentFile() != null) { 
                    relPathDown = relPathDown.substring(commonParent.getAbsolutePath().length() + 1);
                } else {
                    relPathDown = relPathDown.substring(commonParent.getAbsolutePath().length());
                }
                
                relPathDown = relPathDown.replace('\\', '/');
                
                sbRelPath.append(relPathDown);
                
                return new RelativeLocation(sbRelPath.toString(), parFile);
            } catch (Exception e) {
                return null;
            }
            
        } 
        
        return null;
    }

    /**
     * Climbs one parent per call, adding one to segmentsUp[0] each time, and stops with true as
     * soon as the current directory contains the location. The counter is shared across the
     * recursion through the array.
     */
    private static boolean testForInner(String location, File baseFile, int[] segmentsUp) {
        
        if (isInnerLocation(location, baseFile.getAbsolutePath())) {
            return true;
        } else {
            File newPar = baseFile.getParentFile();
            
            if (newPar == null) {
                return false;
            } else {
                segmentsUp[0]++;
                if (!testForInner(location, newPar, segmentsUp)) {
                    if (segmentsUp[0] == 0) {
                        return false;
                    }
                    
                    return true;
                }
                
                return true;
            }
        }
    }
    
    /**
     * The drive-letter test makes "d:/x" or "C:\" absolute even on a platform whose
     * File.isAbsolute would reject them. A bare "C:" fails it, since a slash must follow the
     * colon.
     */
    public static boolean isAbsolutePath(String path) {
        boolean isUNCPath;
        // An absolute Windows path, e.g. "C:\", "d:/"
        if ((path.length() > 2 && isLetter(path.charAt(0)) && path.charAt(1) == ':' && isSlash(path.charAt(2)))) {
            return true;
        }
        
        isUNCPath = isUNCPath(path);
        if (isUNCPath) {
            return isUNCPath;
        }
        
        return new File(path).isAbsolute();
    }
    
    /**
     * Only the bare two-character form such as "C:" qualifies.
     */
    public static boolean isDeviceRoot(String path) {
        if (path.length() == 2 && isLetter(path.charAt(0)) && path.charAt(1) == ':') {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns just the drive letter, so "C:\dir" yields "C". Any path without one yields an empty
     * string, which lets two Unix paths compare equal in relativeFromExternalLocation.
     */
    public static String getDeviceRoot(String path) {
        if (path.length() >= 2 && isDeviceRoot(path.substring(0, 2))) {
            char[] chars = {path.charAt(0)};
            return new String(chars);
        }
        
        return "";
    }
    
    /**
     * A bare drive such as "C:" is not absolute, so it is excluded here separately.
     */
    public static boolean isRelativePath(String path) {
        if (isAbsolutePath(path) || isDeviceRoot(path)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Needs two leading slashes of either kind plus at least one more character, so "\\" alone
     * does not count.
     */
    public static boolean isUNCPath(String path) {
        if (path.length() > 2 && isSlash(path.charAt(0)) && isSlash(path.charAt(1))) {
            return true;
        }
        
        return false;
    }
    
    /**
     * For "\\server\share\x" the two leading slashes are dropped and the text up to the next slash
     * of either kind, "server", is returned. Without a further slash, the whole remainder is
     * returned.
     */
    public static String getUNCDevice(String path) {
        if (!isUNCPath(path)) {
            return "";
        }
        
        path = path.substring(2);
        
        int pos = getFirstSlash(path);
        if (pos == -1) {
            return path;
        } else {
            return path.substring(0, pos);
        }
    }
    
    /**
     * The earlier of the two separator kinds wins; -1 only when neither is present.
     */
    private static int getFirstSlash(String path) {
        int slashIndex = path.indexOf('/');
        int backslashIndex = path.indexOf('\\');
        
        if (slashIndex == -1) {
            return backslashIndex;
        }
        
        if (backslashIndex == -1) {
            return slashIndex;
        }
        
        return Math.min(slashIndex, backslashIndex);
    }
    
    private static boolean isSlash(char c) {
        if (c == '\\' || c == '/') {
            return true;
        }
        
        return false;
    }
    
    /**
     * Only ASCII letters count, as in drive letters.
     */
    private static boolean isLetter(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return true;
        }
        
        return false;
    }
}
