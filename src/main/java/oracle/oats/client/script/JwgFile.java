package oracle.oats.client.script;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import oracle.oats.exception.LocationException;

/**
 * File pointing at a checked .jwg or .otmpkg archive. Its absolute path always uses forward
 * slashes.
 */
public class JwgFile extends File {

    private static final long serialVersionUID = 1L;

    /**
     * Private so instances come only from get, after the checks.
     */
    private JwgFile(String pathname) {
        super(pathname);
    }

    /**
     * Returns a JwgFile for the passed in File. Note that the passed in File
     * may be a legacy Jwg directory, a Jwg file, or an OTM package.
     *
     * @param file
     * @return
     * @throws LocationException if file is invalid
     */
    public static JwgFile get(File file) throws LocationException {
        if (file == null) {
            throw new LocationException(
                    "JwgFile: input file does not exists");
        }

        File jwgFile = null;

        try {
            // Resolved first so ".." parts and links do not affect the name checks.
            File canFile = file.getCanonicalFile();
            if (!canFile.getAbsolutePath().toLowerCase().endsWith(".jwg")) {
                if (canFile.isDirectory()) {
                    String scriptName = canFile.getName();
                    // A script folder maps to the file named after it: folder "Login" gives
                    // "Login/Login.jwg".
                    jwgFile = new File(canFile, scriptName + ".jwg");
                } else {
                    // could be an OTM package
                    if (!canFile.getAbsolutePath().toLowerCase().endsWith(".otmpkg")) {
                        throw new Exception(
                                "jwg file cannot be found. Only script folder or jwg file are valid");
                    }
                    jwgFile = canFile;
                }
            } else {
                jwgFile = canFile;
            }
            // Every candidate, .otmpkg included, must start with the zip signature.
            if (!testPK(jwgFile)) {
                throw new Exception("jwg file has wrong format");
            }
            return new JwgFile(jwgFile.getAbsolutePath());
        } catch (Exception e) {
            // Every failure surfaces as one LocationException that carries the cause.
            throw new LocationException("error getting Jwg File", e);
        }
    }

    // checks for the "PK" zip signature at the start of the file
    private static boolean testPK(File jwgFile) {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(jwgFile);
            byte magicBytes[] = new byte[2];
            // Needs both bytes, so a file shorter than two bytes, or an unreadable one, fails the
            // check.
            if ((fin.read(magicBytes, 0, 2) == 2) && magicBytes[0] == 0x50
                    && magicBytes[1] == 0x4B) {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
        	if (fin!=null) {
        		try {
    				// A close failure is ignored, as the answer is already known.
    				fin.close();
    			} catch (IOException e) {
    			}
        	}
        }
        return false;
    }

    @Override
    public String getAbsolutePath() {
        try {
            String canPath = getCanonicalPath();
            // Example: C:\s\a.jwg becomes C:/s/a.jwg. If canonical resolution fails, the plain
            // absolute path is used instead.
            return canPath.replace('\\', '/');
        } catch (Exception e) {
            return super.getAbsolutePath().replace('\\', '/');
        }
    }
}
