/*
 * Builds a base-relative location for a databank, object library or generic jar, prefixing the
 * given path with ./ and the asset type's subfolder. Static helpers convert between that prefixed
 * form and the part after the subfolder, and the stored type gates the instance conversion.
 */
package oracle.oats.client.script;

import java.io.File;

public class ScriptRelativeLocation extends RelativeLocation
{
    private IAsset.Type m_assetType;
    
    public ScriptRelativeLocation(String relPath, File base, IAsset.Type type)
    {
        // The path must be rewritten before the superclass constructor runs, so it goes through a
        // static helper and a private constructor; m_assetType is set only afterwards.
        this(getRestoredRelativePath(relPath, type), base);
        m_assetType = type;
    }

    private ScriptRelativeLocation(String restoredRelPath, File base)
    {
        super(restoredRelPath, base);
    }
    
    public static String getRestoredRelativePath(String relPath, IAsset.Type type) 
    {
        String assetDir = getSubfolderName(type);
        
        // For a subfolder named lib and path a.jar this yields ./lib/a.jar, joined with the
        // platform separator.
        return new StringBuilder(".")
                    .append(File.separator)
                    .append(assetDir)
                    .append(File.separator)
                    .append(relPath)
                    .toString();
    } 
    
    private static String getSubfolderName(IAsset.Type type)
    {
        assert type == IAsset.Type.DATABANK || type == IAsset.Type.OBJECTLIB || type == IAsset.Type.GENERICJAR;
        
        String assetDir = "";
        
        if(type == IAsset.Type.DATABANK)
            assetDir = IAsset.DATABANK_DIR;
        else if(type == IAsset.Type.OBJECTLIB)
            assetDir = IAsset.OBJECTLIB_DIR;
        else if(type == IAsset.Type.GENERICJAR)
            assetDir = IAsset.GENERICJAR_DIR;
        
        return assetDir;
    }  

    public String getPathRelativeToTypeSubfolder(IAsset.Type type)
    {
        // Null unless asked about the same type this location was built with.
        if (type != m_assetType)
            return null;

        return getPathRelativeToTypeSubfolder(m_relativePath, type);
    }
    
    public static String getPathRelativeToTypeSubfolder(String relPath, IAsset.Type type)
    {
        String subFolderName = getSubfolderName(type);

        // indexOf takes the first occurrence, even inside an earlier segment. For ./lib/a.jar and
        // subfolder lib: position 2, beginIndex 2+3+1 = 6, result a.jar.
        int subFolderPos = relPath.indexOf(subFolderName);
        if (subFolderPos == -1)
            return null;

        int beginIndex = subFolderPos + subFolderName.length() + 1;
        // Null when nothing follows the subfolder name and its separator, as in ./lib/.
        if (beginIndex > relPath.length() - 1)
            return null;
        
        return relPath.substring(beginIndex);
    }    
    
    @Override
    public ILocation.Type getType()
    {
        return ILocation.Type.SCRIPTRELATIVE;
    }
}
