/*
 * Holds an asset's type name, alias, flattened key/value attribute array and relative path as
 * plain fields. It is filled from an asset whose location is relative, or through the setters, and
 * getRelativeLocation rebuilds a RelativeLocation by resolving the stored path against a base
 * directory supplied by the caller.
 */
package oracle.oats.client.script;

import java.io.File;

/**
 * The class describes an asset by its type, alias, optional attributes
 * and its path relative to a base location.
 */
public class RelativeAssetDescriptor {

	String m_type; //data bank, script, object libs, function libs, jars
	String m_name; //alias
	String[] m_optionalAttributes; //key,value
	String m_relPath;
	
	public RelativeAssetDescriptor () {
		m_type = IAsset.Type.UNDEFINED.toString();
		m_name = "";
		m_optionalAttributes = null;
		m_relPath = "";
	}
	
	/**
	 * A null asset leaves every field null, unlike the no-argument constructor. The asserts run
	 * only when assertions are enabled. Without them, an asset whose data source or location is of
	 * another kind fails at the casts with a ClassCastException.
	 */
	public RelativeAssetDescriptor(IAsset asset) {
		if (null != asset) {
			assert (asset.getDataSrc().getType() == IAsset.DataSrcType.FILE);
			
			IFileDataSrc dataSrc = (IFileDataSrc) asset.getDataSrc();
			ILocation loc = dataSrc.getLocation();
			
			assert (loc.getType() == ILocation.Type.RELATIVE);			
			RelativeLocation rloc = (RelativeLocation) loc;
			
			m_relPath = rloc.getRelativePath();
			
			m_type = asset.getType().toString();
			m_name = asset.getAlias();
			// The key/value pairs alternate in the array, as getOptionalAttributes returns them.
			m_optionalAttributes = asset.getOptionalAttributes();
		}
	}
	
	public String getType() {
		return m_type;
	}
	
	public void setType(IAsset.Type t) {
		m_type = t.toString(); 
	}
	
	public String getName() {
		return m_name;
	}
	
	public void setName(String alias) {
		m_name = alias;
	}
	
	public String[] getOptionalAttributes() {
		return m_optionalAttributes;
	}
	
	public void setOptionalAttributes(String[] attributes) {
		m_optionalAttributes = attributes;
	}
	
	public String getRelPath() {
		return m_relPath;
	}
	
	public void setRelPath(String relPath) {
		// The path check runs only with assertions enabled; otherwise any string is stored.
		assert (RelativeLocation.isRelativePathValid(relPath)); 
		m_relPath = relPath;
	}
	
	/**
	 * Builds a new location on each call, so its existence checks and error state reflect the file
	 * system at that moment.
	 */
	public RelativeLocation getRelativeLocation(File baseLocation) {
		return new RelativeLocation(m_relPath, baseLocation);
	}
}
