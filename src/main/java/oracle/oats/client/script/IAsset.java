/*
 * Describes an asset by its kind, alias, data source and string attributes. Optional attributes
 * and transient attributes, which are set while running, have separate accessors. The constants
 * give per-kind folder names plus a library manifest name and its class key.
 */
package oracle.oats.client.script;

public interface IAsset {
	enum Type {
		UNDEFINED, SCRIPT, OBJECTLIB, FUNCLIB, GENERICJAR, DATABANK
	}

	static String SCRIPT_DIR = "";

	static String OBJECTLIB_DIR = "objectLibraries";

	static String FUNCLIB_DIR = "functionLibraries";

	static String GENERICJAR_DIR = "genericJars";

	static String DATABANK_DIR = "databanks";

	static String UNKNOWN_ASSSET_DIR = "unknownAssets";

	static String LIB_MANIFEST = "library.mf";

	static String LIB_CLASS = "Library-Class";

	Type getType();

	String getAlias();

	IDataSrc getDataSrc();

	void setOptionalAttribute(String key, String value);

	String getOptionalAttribute(String key);

	String[] getOptionalAttributes();

	/**
	 * attributes that could be defined programatically while running
	 * 
	 * @param key
	 * @param value
	 */
	public void setTransientAttribute(String key, String value);

	public String getTransientAttribute(String key);

	/**
	 * AssetList casts FILE sources to IFileDataSrc, and JwgDatabaseAsset reports DATABASE through
	 * an IDatabaseDataSrc.
	 */
	enum DataSrcType {
		FILE, DATABASE
	}
}
