/*
 * Reads and writes an XML description of script assets: an "assets" root holding "asset" elements,
 * each with type, alias, local and sourceType attributes plus one child that is either a
 * "location" or a "database" connection with a query. Reading starts from a file, a jar stream or
 * raw bytes, and each path ends in createAssetsFromDocument. That method checks each element,
 * resolves its location or builds a QueryInfo, and passes the parts to the subclass's createAsset
 * overloads. Writing runs the other way through two createDocument overloads, which rebuild the
 * elements and skip, with a warning, any asset they cannot represent. Relative paths are measured
 * from the directory that holds the configuration file, and m_xmlHandler does all parsing and
 * output.
 */
package oracle.oats.client.script;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import oracle.oats.common.databank.datasource.database.DatabasePassword;
import oracle.oats.common.databank.datasource.database.QueryInfo;
import oracle.oats.exception.LocationException;
import oracle.oats.exception.MalformedDocumentException;
import oracle.oats.util.ArrayUtil;
import oracle.oats.utilities.XmlEncoder;
import oracle.oats.xml.XMLSerializationException;
import oracle.oats.xml.XMLSerializer;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Subclasses decide how repository locations and concrete assets are built; the XML layout,
 * validation and the mapping to and from elements all live here.
 */
public abstract class AssetSerializer {

    //
    // XML asset configuration element tags

    protected static final String TAG_ASSETS = "assets";
    /**
     * A file asset needs exactly one location element and a database asset exactly one database
     * element; both counts include all descendants, not just direct children.
     */
    protected static final String TAG_ASSET = "asset";
    protected static final String TAG_LOCATION = "location";
    protected static final String TAG_DATABASE = "database";

    //
    // XML asset configuration element attributes

    protected static final String ATTR_TYPE = "type";
    /**
     * The reader accepts only "true" or "yes" here, ignoring case, and both document builders
     * always write "true".
     */
    protected static final String ATTR_ALIAS = "alias";
    protected static final String ATTR_LOCAL = "local";
    protected static final String ATTR_ID = "id";
    /**
     * A databank asset read without this attribute, or with it empty, gets "0" in its optional
     * attribute map.
     */
    public final static String ATTR_RECNO = "recno";
    protected static final String ATTR_PATH = "path";

    protected static final String ATTR_REPOSITORY = "repository";
    protected static final String ATTR_CATEGORY = "category";
    protected static final String ATTR_FILE = "file";
    protected static final String ATTR_DB_DRIVER = "driver";
    protected static final String ATTR_DB_URL = "url";
    protected static final String ATTR_DB_USER = "user";
    protected static final String ATTR_DB_PSWD = "pswd";
    /**
     * Holds one of the PSWD_METHOD_* names; when absent or empty the reader treats the password as
     * plain.
     */
    protected static final String ATTR_DB_PSWD_ENCRYPT = "encryptMethod";
    protected static final String ATTR_DB_STATEMENT = "sql";
    /**
     * When absent or empty the reader treats the asset as file based.
     */
    protected static final String ATTR_DATASRC_TYPE = "sourceType";

    //
    // Asset location types

    protected static final String LOC_ABSOLUTE = "absolute";
    protected static final String LOC_RELATIVE = "relative";
    /**
     * A scriptRelative path is measured from the folder for the asset's type, not from the
     * configuration file's directory.
     */
    protected static final String LOC_SCRIPTRELATIVE = "scriptRelative";
    protected static final String LOC_REPOSITORY = "repository";
    protected static final String LOC_URL = "url";

    //
    // Asset types

    public final static String TYPE_SCRIPT = "script";
    /**
     * checkType accepts these five names, ignoring case, and rejects anything else.
     */
    public final static String TYPE_OBJECTLIB = "objectLib";
    public final static String TYPE_FUNCLIB = "funcLib";
    public final static String TYPE_GENERICJAR = "genericJar";
    public final static String TYPE_DATABANK = "databank";

    public final static String DATASRC_TYPE_FILE = "file";
    public final static String DATASRC_TYPE_DATABASE = "database";

    /**
     * These come from the enum names in lower case, which is also how createDatabaseElement writes
     * the method, so each of these four methods reads back as the same enum value.
     */
    public final static String PSWD_METHOD_PLAIN =
        DatabasePassword.EncryptMethod.PLAIN.toString().toLowerCase();
    public final static String PSWD_METHOD_OBFUSCATE =
        DatabasePassword.EncryptMethod.OBFUSCATED.toString().toLowerCase();
    public final static String PSWD_METHOD_ENCRYPT =
        DatabasePassword.EncryptMethod.ENCRYPTED.toString().toLowerCase();
    public final static String PSWD_METHOD_BASE64 =
        DatabasePassword.EncryptMethod.BASE64.toString().toLowerCase();


    /**
     * Compared exactly with jar entry names, so only an entry with exactly this name matches; the
     * same file name inside a subfolder does not.
     */
    private static final String ASSET_CONFIG_FILE = "assets.xml";

    //
    // Member variables

    protected XMLSerializer m_xmlHandler = new XMLSerializer();

    private static final Logger s_logger = Logger.getLogger(AssetSerializer.class.getName());

    //
    // Constructors


    public AssetSerializer() {
        super();
    }
    /**
     * The parent directory of the file becomes the absolute base for relative entries. A null or
     * missing file, or a bare name such as new File("assets.xml") with no parent, ends in
     * FileNotFoundException.
     */
    public AssetList readAssetConfiguration(File assetConfig) throws Exception {

        AssetList assetList;
        if (assetConfig!=null && assetConfig.exists()) {
            File baseFile = assetConfig.getParentFile();
            if (baseFile==null)
                throw new FileNotFoundException("base file");

            FileInputStream fs = new FileInputStream(assetConfig);
            try {
                ILocation baseLoc = new AbsoluteLocation(baseFile);
                Document doc = m_xmlHandler.loadDocument(fs);
                assetList = createAssetsFromDocument(baseLoc, doc);
            } finally {
                // Closing in finally releases the file handle even when parsing or asset creation
                // throws.
                fs.close();
            }

        } else
            throw new FileNotFoundException();

        return assetList;
    }

    /**
     * No base directory is passed, so relative entries in the stream have no file directory to be
     * measured from.
     */
    public AssetList readAssetConfigurationFromJWGStream(InputStream in) throws Exception {
        return readAssetConfigurationFromJWGStream(in, null);
    }
    public AssetList readAssetConfigurationFromJWGStream(InputStream in, File baseFile) throws Exception {
        byte[] entryData = getConfigFileData(in);
        // A jar without the configuration entry yields an empty list rather than an error.
        if (entryData==null)
            return new AssetList(); // empty list

        return readAssetConfigurationFromData(entryData, baseFile);
    }

    /**
     * The bytes must form a whole XML document; the base file anchors relative and scriptRelative
     * locations.
     */
    public AssetList readAssetConfigurationFromData(byte[] data, File baseFile) throws Exception {

        ByteArrayInputStream bain = new ByteArrayInputStream(data);

        Document doc = m_xmlHandler.loadDocument(bain);
        ILocation baseLoc = new AbsoluteLocation(baseFile);

        return createAssetsFromDocument(baseLoc, doc);
    }

    /**
     * Walks the jar entries in order and returns the bytes of the first non-directory entry named
     * assets.xml, or null if none matches; the stream is not closed here.
     */
    public byte[] getConfigFileData(InputStream jaredStream) throws IOException {

        JarInputStream jarInputStream = new JarInputStream(jaredStream);

        JarEntry entry = jarInputStream.getNextJarEntry();
        while(entry!=null) {
            if (!entry.isDirectory() && entry.getName().equals(ASSET_CONFIG_FILE)) {
                // After getNextJarEntry the stream is positioned at that entry's data, so reading
                // from it returns only this entry; the declared size is cast to int and passed
                // along.
                return ArrayUtil.readUntilEOF(jarInputStream, (int) entry.getSize());
            }
            entry = jarInputStream.getNextJarEntry();
        }
        return null;
    }

    /**
     * Builds assets in document order and throws on the first malformed element, so a caller gets
     * either the full list or no list. Assets that the subclass declines to create (null) or whose
     * location resolves to null are left out without error.
     */
    protected AssetList createAssetsFromDocument(ILocation baseFileLoc, Document doc) throws Exception {

        // Only the first "assets" element anywhere in the document is used; any later ones are
        // ignored.
        NodeList nodes = doc.getElementsByTagName(TAG_ASSETS);
        if (nodes.getLength()<1)
            throw new MalformedDocumentException("'assets' tag not found");

        Element rootEl = (Element) nodes.item(0); // root element

        // Collects every "asset" descendant of that root, not just direct children, in document
        // order.
        nodes = rootEl.getElementsByTagName(TAG_ASSET);
        int size = nodes.getLength();

        ILocation assetLocation = null;
        AssetList assetList = new AssetList();

        for (int i=0; i<size; i++) {

            Element assetEl = (Element) nodes.item(i);
            String alias = assetEl.getAttribute(ATTR_ALIAS);
            String local = assetEl.getAttribute(ATTR_LOCAL);
            // For example "Yes" gives true, while "1", "false" or a missing attribute (read as "")
            // give false and stop the whole read below.
            boolean blocal = local.compareToIgnoreCase("true")==0 ||
                             local.compareToIgnoreCase("yes")==0;

            if (!blocal) // remote asset
                throw new MalformedDocumentException(
                        "remote assets not mplemented yet. Asset '"+alias+"'");

            String type = assetEl.getAttribute(ATTR_TYPE);
            if (!checkType(type))
                throw new MalformedDocumentException("uknown asset type /''"+type+
                    "' of asset '"+alias+"'");

            boolean bFileType = false;

            String dataSrcType = assetEl.getAttribute(ATTR_DATASRC_TYPE);

            // DOM getAttribute returns an empty string for a missing attribute, so the length test
            // is what catches absence here.
            if (dataSrcType!=null && dataSrcType.length()!=0) {

                // Matching ignores case, so "FILE" or "Database" are accepted; any other value
                // aborts the read.
                if (dataSrcType.compareToIgnoreCase(DATASRC_TYPE_FILE)==0)
                    bFileType = true;
                else if (dataSrcType.compareToIgnoreCase(DATASRC_TYPE_DATABASE)!=0) {
                    throw new MalformedDocumentException("asset '"+alias+"' has unknown data src type: "+
                        dataSrcType);
                }
            } else {
                bFileType = true;
            }

            if (bFileType) { // asset loaded from files

                NodeList locations = assetEl.getElementsByTagName(TAG_LOCATION);
                int iLoc = locations.getLength();

                if (iLoc!=1) // ASSURANCE
                    throw new MalformedDocumentException("asset '"+alias+
                            "' should have single child <"+TAG_LOCATION+">");

                Element locationEl = (Element) locations.item(0); // get location element
                // Throws for URL and unknown location types, and for relative kinds without an
                // absolute base.
                assetLocation = resolveLocation(baseFileLoc, locationEl, type, alias);

                // A null here can only come from the subclass's createRepositoryLocation, and the
                // asset is then skipped.
                if (assetLocation!=null) {
                    // create asset
                    Map<String,String> optAttribs = getOptionalAttributes(assetEl, type);
                    IAsset asset = createAsset(type, alias, assetLocation, optAttribs);

                    if (asset!=null) // protect against asset creation failure
                        assetList.add(asset);
                }
            } else { // database asset
                // Never returns null in practice: every missing required field throws instead.
                QueryInfo qInfo = createQueryInfo(assetEl, alias);
                if (qInfo!=null) {
                     // create database asset
                     Map<String,String> optAttribs = getOptionalAttributes(assetEl, type);
                     IAsset asset = createAsset(type, alias, qInfo, optAttribs);

                     if (asset!=null)
                         assetList.add(asset);
                }
            }
        }
        return assetList;
    }

    /**
     * Requires driver, user, pswd, url and sql on the single database child, each non-empty before
     * decoding; encryptMethod is optional.
     */
    private QueryInfo createQueryInfo(Element assetEl, String alias)
            throws MalformedDocumentException {

        NodeList databases = assetEl.getElementsByTagName(TAG_DATABASE);
        int iLoc = databases.getLength();

        if (iLoc!=1) // ASSURANCE
            throw new MalformedDocumentException("asset '"+alias+
                    "' should have single child <"+TAG_DATABASE+">");

        Element dbElem = (Element) databases.item(0); // get database element

        String driver = dbElem.getAttribute(ATTR_DB_DRIVER);
        if (driver==null || driver.length()==0)
           throw new MalformedDocumentException("asset '"+alias+
                   "' should define database driver attribute");
        driver = XmlEncoder.xmlDecode(driver);

        String user = dbElem.getAttribute(ATTR_DB_USER);
        if (user==null || user.length()==0)
           throw new MalformedDocumentException("asset '"+alias+
                   "' should define database user attribute");
        user = XmlEncoder.xmlDecode(user);

        String pswd = dbElem.getAttribute(ATTR_DB_PSWD);
        if (pswd==null || pswd.length()==0)
           throw new MalformedDocumentException("asset '"+alias+
                   "' should define database password attribute");
        pswd = XmlEncoder.xmlDecode(pswd);

        String encrString = dbElem.getAttribute(ATTR_DB_PSWD_ENCRYPT);
        DatabasePassword.EncryptMethod encryptMethod = null;

        // Names match ignoring case, for example "BASE64" gives BASE64, and an empty or missing
        // attribute gives PLAIN.
        if (encrString==null || encrString.length()==0 ||
            encrString.equalsIgnoreCase(PSWD_METHOD_PLAIN)) {

            encryptMethod = DatabasePassword.EncryptMethod.PLAIN;

        } else {
            if (encrString.equalsIgnoreCase(PSWD_METHOD_OBFUSCATE))
                encryptMethod = DatabasePassword.EncryptMethod.OBFUSCATED;
            else if (encrString.equalsIgnoreCase(PSWD_METHOD_ENCRYPT))
                encryptMethod = DatabasePassword.EncryptMethod.ENCRYPTED;
            else if (encrString.equalsIgnoreCase(PSWD_METHOD_BASE64))
                encryptMethod = DatabasePassword.EncryptMethod.BASE64;
        }

        String url = dbElem.getAttribute(ATTR_DB_URL);
        if (url==null || url.length()==0)
           throw new MalformedDocumentException("asset '"+alias+
                   "' should define database url attribute");
        url = XmlEncoder.xmlDecode(url);

        String stmt = dbElem.getAttribute(ATTR_DB_STATEMENT);
        if (stmt==null || stmt.length()==0)
           throw new MalformedDocumentException("asset '"+alias+
                   "' should define database statement attribute");
        stmt = XmlEncoder.xmlDecode(stmt);

        // The values stored are the decoded ones, which reverses the encoding done by
        // createDatabaseElement when writing.
        QueryInfo qInfo = new QueryInfo();
        qInfo.setDriver(driver);
        qInfo.setUsername(user);
        qInfo.setPassword(pswd, encryptMethod);
        qInfo.setUrl(url);
        qInfo.setStatement(stmt);

        return qInfo;
    }

    /**
     * Maps the location element's type attribute, ignoring case, to a location object; only
     * relative kinds use baseLoc, and the repository kind is left to the subclass.
     */
    protected ILocation resolveLocation(ILocation baseLoc, Element locationEl, String type, String alias)
            throws MalformedDocumentException, LocationException {

        String locType = locationEl.getAttribute(ATTR_TYPE);

        if (locType.equalsIgnoreCase(LOC_ABSOLUTE)) {

            // The path is taken as written, with no check that it exists or is non-empty.
            String path = locationEl.getAttribute(ATTR_PATH); // for absolute location
            return new AbsoluteLocation(path);

        } else if (locType.equalsIgnoreCase(LOC_RELATIVE) ||
                   locType.equalsIgnoreCase(LOC_SCRIPTRELATIVE)) {

            // Relative and scriptRelative paths need a directory to anchor them, which only an
            // absolute base location supplies.
            if (baseLoc==null || baseLoc.getType()!=ILocation.Type.ABSOLUTE) // ABSOLUTE_LOCATION
                throw new MalformedDocumentException("Base file is null. Cannot restore relative location");

            String path = locationEl.getAttribute(ATTR_PATH); // for relative location

            File baseFileLoc = ((AbsoluteLocation) baseLoc).getFile();

            if (locType.equalsIgnoreCase(LOC_RELATIVE)) {
                return new RelativeLocation(path, baseFileLoc);
            } else {
                // The asset type string is converted so the location can find the subfolder for
                // that type.
                return new ScriptRelativeLocation(path, baseFileLoc, JwgFileAsset.typeFromString(type));
            }

        } else if (locType.equalsIgnoreCase(LOC_REPOSITORY)) {

            String repository = locationEl.getAttribute(ATTR_REPOSITORY);
            String category = locationEl.getAttribute(ATTR_CATEGORY);
            String fileName = locationEl.getAttribute(ATTR_FILE);
            // Any of the three attributes may be empty, since missing DOM attributes read as empty
            // strings.
            return createRepositoryLocation(repository, category,fileName);

        } else if (locType.equalsIgnoreCase(LOC_URL)) {

            throw new MalformedDocumentException("Location type of URL isn't implemented yet");

        } else { // UNKNOWN_LOCATION

            throw new MalformedDocumentException("Unknown location type of asset '"+
                    alias+"'");
        }
    }

    /**
     * Rewrites the file with exactly the given list; entries already in the file but not in the
     * list are lost.
     */
    public void storeAssetConfiguration(String filePath, AssetList assetList)
        throws Exception {

        Document doc = getDocumentFor(filePath, assetList);
        m_xmlHandler.storeDocument(doc, filePath);
    }

    public String getAssetConfigurationAsXmlString(String filePath, AssetList assetList)
        throws Exception {

        Document doc = getDocumentFor(filePath, assetList);
        return m_xmlHandler.storeDocument(doc);
    }

    /**
     * Creates an empty file at the path if none exists, then uses its parent directory as the
     * base. For "/work/proj/assets.xml" relative locations are written relative to "/work/proj"; a
     * bare "assets.xml" has no parent and throws.
     */
    public Document getDocumentFor(String cfgFilepath, AssetList assetList)
        throws IOException,
               XMLSerializationException,
               MalformedDocumentException {

        File file = new File(cfgFilepath);
        file.createNewFile();
        File baseFile = file.getParentFile();
        if (baseFile==null)
           throw new FileNotFoundException("base file");

        String baseFilePath = baseFile.getAbsolutePath();

        return createDocument(assetList, baseFilePath);
    }

    /**
     * Descriptors are written first, then the unchanged assets, and the XML is returned as bytes
     * instead of being written to disk.
     */
    public byte[] storeRelativeAssetsInBuffer(List<RelativeAssetDescriptor> assets,
            List<? extends IAsset> nonChangedAssetList)
                throws XMLSerializationException, MalformedDocumentException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Document doc = createDocument(assets, nonChangedAssetList);
        m_xmlHandler.storeDocument(doc, bos);
        return bos.toByteArray();
    }

    /**
     * The file must already exist, and the whole configuration is read, changed in memory and
     * written back.
     */
    public void updateAssetConfiguration(String filePath, AssetList added, AssetList removed)
        throws Exception {
        //
        //  1. load current asset configuration
        //  2. delete 'removed'
        //  3. add 'added'
        //  4. store current asset configuration
        //

        File file = new File(filePath);

        if (file==null || !file.exists())
            throw new FileNotFoundException();

        // Removals are applied before additions, so an asset named in both lists goes through
        // remove first and add second.
        AssetList existing = readAssetConfiguration(file);
        if (removed!=null) {
            IAsset[] removedAssets = removed.getAll();
            for (IAsset asset : removedAssets) {
                existing.remove(asset);
            }
        }

        if (added!=null) {
            IAsset[] addedAssets = added.getAll();
            for (IAsset asset : addedAssets) {
                existing.add(asset);
            }
        }
        // save configuration
        storeAssetConfiguration(filePath, existing);
    }

    /**
     * Comparison ignores case, so "SCRIPT" and "Script" pass; a null type would throw rather than
     * return false.
     */
    protected boolean checkType(String type) {

        if (!type.equalsIgnoreCase(TYPE_SCRIPT) &&
            !type.equalsIgnoreCase(TYPE_OBJECTLIB) &&
            !type.equalsIgnoreCase(TYPE_FUNCLIB) &&
            !type.equalsIgnoreCase(TYPE_GENERICJAR) &&
            !type.equalsIgnoreCase(TYPE_DATABANK)) { // check type
            return false;
        }
        return true;
    }

    /**
     * Builds a document from prepared relative descriptors plus assets kept as they are. Assets
     * with a bad type or nothing to write are logged and left out, and a skipped element is never
     * appended, so it leaves no trace in the output.
     */
    protected Document createDocument(List<RelativeAssetDescriptor> assetList,
            List<? extends IAsset> nonChangedAssetList)
                throws XMLSerializationException, MalformedDocumentException {

        Document doc = m_xmlHandler.createNewDocument();

        Element root = doc.createElement(TAG_ASSETS);
        doc.appendChild(root);

        Element locEl = null;

        // Every descriptor becomes a local, file-based asset with a relative location holding its
        // stored path.
        for (RelativeAssetDescriptor asset: assetList) {

            String alias = asset.getName();
            String type = asset.getType();

            if (!checkType(type)) {
                s_logger.warn("asset '"+alias+"' has bad type.Not saving it", new Throwable());
                continue;
            }

            String[] optionalAttributes = asset.getOptionalAttributes();
            String relPath = asset.getRelPath();
            // A descriptor with no relative path cannot produce the location element the reader
            // requires, so it is dropped.
            if (relPath==null) {
                s_logger.warn("asset '"+alias+
                    "' has no location. Not saving it", new Throwable());
                continue;
            }

            Element assetEl = doc.createElement(TAG_ASSET);

            assetEl.setAttribute(ATTR_TYPE, type);
            assetEl.setAttribute(ATTR_ALIAS, alias);
            assetEl.setAttribute(ATTR_LOCAL, "true");
            assetEl.setAttribute(ATTR_DATASRC_TYPE, DATASRC_TYPE_FILE);

            addOptionalAttributes(assetEl, optionalAttributes);

            locEl = doc.createElement(TAG_LOCATION);
            locEl.setAttribute(ATTR_TYPE, LOC_RELATIVE);
            locEl.setAttribute(ATTR_PATH, relPath);

            assetEl.appendChild(locEl);
            root.appendChild(assetEl);
        }

        QueryInfo qi = null;

        for (IAsset asset: nonChangedAssetList) {

            String alias = asset.getAlias();
            // Lower-casing gives the XML the same form as the TYPE_* names, for example
            // "databank".
            String type = asset.getType().toString().toLowerCase();

            if (!checkType(type)) {
                s_logger.warn("asset '"+alias+"' has bad type.Not saving it", new Throwable());
                continue;
            }

            String[] optionalAttributes = asset.getOptionalAttributes();


            Element assetEl = doc.createElement(TAG_ASSET);

            assetEl.setAttribute(ATTR_TYPE, type);
            assetEl.setAttribute(ATTR_ALIAS, alias);
            assetEl.setAttribute(ATTR_LOCAL, "true");
            addOptionalAttributes(assetEl, optionalAttributes);

            // Any asset that is not a database asset is treated as a JwgFileAsset, and the cast
            // fails for other kinds.
            if (asset instanceof JwgDatabaseAsset) {

                assetEl.setAttribute(ATTR_DATASRC_TYPE, DATASRC_TYPE_DATABASE);

                qi = ((JwgDatabaseAsset)asset).getQueryInfo();
                if (qi==null) {
                     s_logger.warn("asset '"+alias+"' has no database query information. Not saving it", new Throwable());
                     continue;
                }
                locEl = createDatabaseElement(doc, qi);
            } else {
                JwgFileAsset fAsset = (JwgFileAsset) asset;
                assetEl.setAttribute(ATTR_DATASRC_TYPE, DATASRC_TYPE_FILE);

                ILocation loc = fAsset.getLocation();
                // A relative location keeps its stored relative path as is, since this overload
                // has no base directory to recompute it against; other kinds go through
                // createLocationElement with a null base, which relative locations would not
                // survive.
                if (loc.getType() == ILocation.Type.RELATIVE) {
                    RelativeLocation relative = (RelativeLocation)loc;
                    locEl = doc.createElement(TAG_LOCATION);
                    locEl.setAttribute(ATTR_TYPE, LOC_RELATIVE);
                    locEl.setAttribute(ATTR_PATH, relative.getRelativePath());
                } else
                    locEl = createLocationElement(doc, loc, fAsset.getType(), null);

             }
            // Reached for an unknown location type or a relative or script-relative path that
            // could not be computed; the half-built element is dropped.
            if (locEl==null) {
                s_logger.warn("asset '"+alias+"' has no location that can be saved. Not saving it", new Throwable());
                continue;
            }
            assetEl.appendChild(locEl);

            root.appendChild(assetEl);
        }

        return doc;
    }
    /**
     * Writes each asset from the list, recomputing relative locations against baseFile. Assets
     * with a bad type, a missing or non-local location, missing query info or an unknown source
     * type are logged and left out.
     */
    protected Document createDocument(AssetList assetList, String baseFile)
            throws MalformedDocumentException, XMLSerializationException {

        Document doc = m_xmlHandler.createNewDocument();

        Element root = doc.createElement(TAG_ASSETS);
        doc.appendChild(root);

        Element locEl = null;

        for (IAsset asset: assetList.getAll()) { // for all assets

            String alias = asset.getAlias();
            // The type is written without lower-casing; checkType ignores case, so it still
            // passes.
            String type = asset.getType().toString();

            if (!checkType(type)) {
                s_logger.warn("asset '"+alias+"' has bad type.Not saving it", new Throwable());
                continue;
            }

            String[] optionalAttributes = asset.getOptionalAttributes();

            IDataSrc dataSrc = asset.getDataSrc();
            IAsset.DataSrcType dataSrcType = dataSrc.getType();

            Element assetEl = doc.createElement(TAG_ASSET);

            assetEl.setAttribute(ATTR_TYPE, type);
            assetEl.setAttribute(ATTR_ALIAS, alias);
            assetEl.setAttribute(ATTR_LOCAL, "true");
            // The source type is lower-cased, for example DATABASE becomes "database", to match
            // the DATASRC_TYPE_* values the reader compares with.
            assetEl.setAttribute(ATTR_DATASRC_TYPE, dataSrcType.toString().toLowerCase());

            addOptionalAttributes(assetEl, optionalAttributes);

            if (dataSrcType==IAsset.DataSrcType.FILE) {

                ILocation location = ((IFileDataSrc)dataSrc).getLocation(); // asset reference
                if (location==null) {
                     s_logger.warn("asset '"+alias+
                         "' has no location. Not saving it", new Throwable());
                    continue;
                }
                // Non-local assets are left out because the reader would reject them in any case.
                if (!location.isLocal()) { // non-local asset
                     s_logger.warn("asset '"+alias+
                         "' must be local. Not saving it", new Throwable());
                    continue;
                }

                // For a relative location the path is recomputed against baseFile here, instead of
                // reusing the stored one.
                locEl = createLocationElement(doc, location, asset.getType(), baseFile);
            } else if (dataSrcType==IAsset.DataSrcType.DATABASE) {

                QueryInfo queryInfo = ((IDatabaseDataSrc)dataSrc).getQueryInfo();
                if (queryInfo==null) {
                     s_logger.warn("asset '"+alias+
                         "' has no database query information. Not saving it", new Throwable());
                    continue;
                }
                locEl = createDatabaseElement(doc, queryInfo);
            } else {
                s_logger.warn("unknown source type: "+dataSrcType+" of asset "+alias , new Throwable());
                continue;
            }

            if (locEl==null) { // the reader needs a location
                s_logger.warn("asset '"+alias+"' has no location that can be saved. Not saving it", new Throwable());
                continue;
            }
            assetEl.appendChild(locEl);

            root.appendChild(assetEl);
        }

        return doc;
    }

    /**
     * Writes each query field encoded with XmlEncoder, and the password's method as its lower-case
     * enum name, so createQueryInfo can decode the same values and map the method back.
     */
    private Element createDatabaseElement(Document doc, QueryInfo queryInfo) {

        Element el = doc.createElement(TAG_DATABASE);

        String driver = queryInfo.getDriver();
        driver = XmlEncoder.xmlEncode(driver);

        el.setAttribute(ATTR_DB_DRIVER, driver);

        String url = queryInfo.getUrl();
        url = XmlEncoder.xmlEncode(url);
        el.setAttribute(ATTR_DB_URL, url);

        String username = queryInfo.getUsername();
        username = XmlEncoder.xmlEncode(username);
        el.setAttribute(ATTR_DB_USER, username);

        DatabasePassword password = queryInfo.getPassword();
        // The password text is written as held by DatabasePassword, next to its method, so the
        // reader can rebuild it with the same method.
        DatabasePassword.EncryptMethod  method =  password.getEncryptionMethod();
        String pswd = XmlEncoder.xmlEncode(password.getPassword());
        el.setAttribute(ATTR_DB_PSWD, pswd);
        el.setAttribute(ATTR_DB_PSWD_ENCRYPT, method.toString().toLowerCase());

        String statement = queryInfo.getStatement();
        statement = XmlEncoder.xmlEncode(statement);
        el.setAttribute(ATTR_DB_STATEMENT, statement);

        return el;
    }

    /**
     * Picks the element builder by comparing the location's type name with the LOC_* strings,
     * ignoring case, so an enum name such as ABSOLUTE matches "absolute". URL throws, and an
     * unknown type yields null.
     */
    protected Element createLocationElement(Document doc, ILocation location,
            IAsset.Type assetType, String baseFile)
                throws MalformedDocumentException {

        String locType = location.getType().toString();

        Element locEl = null;

        if (locType.equalsIgnoreCase(LOC_ABSOLUTE)) {

            String path = ((AbsoluteLocation)location).getAbsolutePath();
            locEl = createAbsoluteLocationElement(doc, path);

        } else if (locType.equalsIgnoreCase(LOC_RELATIVE)) {

            // Only plain relative locations need the base directory; script-relative ones are
            // measured from their type folder.
            if (baseFile==null)
                throw new MalformedDocumentException("Base file is null. Cannot store relative location");

            locEl = createRelativeLocationElement(doc, (RelativeLocation)location, baseFile);

        } else if (locType.equalsIgnoreCase(LOC_SCRIPTRELATIVE)) {

            // baseFile is passed along but not used by the script-relative builder.
            locEl = createScriptRelativeLocationElement(doc,
                    (ScriptRelativeLocation)location, baseFile, assetType);

        } else if (locType.equalsIgnoreCase(LOC_REPOSITORY)) {

            String repository = ((RepositoryLocation)location).getRepository();
            String category = ((RepositoryLocation)location).getCategories();
            String fileName = ((RepositoryLocation)location).getFilename();
            locEl = createRepositoryLocationElement(doc, repository, category, fileName);

        } else if (locType.equalsIgnoreCase(LOC_URL)) {

            throw new MalformedDocumentException("Location type of URL isn't implemented yet");

        } else { // UNKNOWN_LOCATION

            // An unknown location type returns null, and callers then leave the asset out.
            locEl = null;
        }

        return locEl;
    }

    protected Element createAbsoluteLocationElement(Document doc, String path) {

        Element locEl = doc.createElement(TAG_LOCATION);
        locEl.setAttribute(ATTR_TYPE, LOC_ABSOLUTE);

        // Backslashes become forward slashes, so "C:\data\a.jwg" is stored as "C:/data/a.jwg".
        path = path.replace('\\', '/');
        locEl.setAttribute(ATTR_PATH, path);

        return locEl;
    }

    protected Element createRelativeLocationElement(Document doc,
            RelativeLocation loc, String base) {

        // If LocationUtil cannot express the path relative to the base, or the result is empty,
        // the method returns null and the caller skips the asset.
        RelativeLocation relative = LocationUtil.toRelative(loc, base);
        if (relative==null || relative.isEmpty()) {
            s_logger.warn("cannot reset location '"+loc.getAbsolutePath()+
                    "' relative to asset configuration file");
            return null;
        }
        Element locEl = doc.createElement(TAG_LOCATION);
        locEl.setAttribute(ATTR_TYPE, LOC_RELATIVE);

        locEl.setAttribute(ATTR_PATH, relative.getRelativePath());

        return locEl;
    }

    protected Element createScriptRelativeLocationElement(Document doc,
            ScriptRelativeLocation loc, String baseLoc, IAsset.Type type) {

        // The path is taken relative to the asset type's folder; null means it cannot be expressed
        // that way and the asset is skipped.
        String relPath = loc.getPathRelativeToTypeSubfolder(type);
        if (relPath==null) {
            s_logger.warn("Cannot find path relative to type folder");
            return null;
        }

        relPath = relPath.replace('\\', '/');

        Element locEl = doc.createElement(TAG_LOCATION);
        locEl.setAttribute(ATTR_TYPE, LOC_SCRIPTRELATIVE);
        locEl.setAttribute(ATTR_PATH, relPath);

        return locEl;
    }

    protected Element createRepositoryLocationElement(Document doc, String repository,
            String category, String fileName) {
        // All three repository attributes are written even when empty, matching what
        // resolveLocation reads.
        Element locEl = doc.createElement(TAG_LOCATION);

        locEl.setAttribute(ATTR_TYPE, LOC_REPOSITORY);
        locEl.setAttribute(ATTR_REPOSITORY, repository);
        locEl.setAttribute(ATTR_CATEGORY, category);
        locEl.setAttribute(ATTR_FILE, fileName);

        return locEl;
    }

    // the even elements are names odd values, respectively
    protected void addOptionalAttributes(Element el, String[] optionalAttributes) {

        // Reads name and value pairs; {"recno","3","mode","x"} sets recno="3" and mode="x". The
        // array must have even length, since each pass reads one element past i.
        int length = optionalAttributes.length;

        for (int i=0; i<length; i++) {
            String name = optionalAttributes[i];
            // The pre-increment moves i onto the value, and the loop's own increment then moves it
            // to the next name.
            String value = optionalAttributes[++i];

            el.setAttribute(name, value);
        }
    }

    // all attributes that are not common go to result map
    protected Map<String,String> getOptionalAttributes(Element assetEl, String type) {

        // Collects every attribute that isn't one of the four written by the builders themselves,
        // so writing the map back cannot duplicate type, alias, local or sourceType.
        Map<String,String> optAttribs = new HashMap<String, String>();
        NamedNodeMap attribMap = assetEl.getAttributes();
        int nAttrib = attribMap.getLength();

        for (int i=0; i<nAttrib; i++) {

            Attr attrib = (Attr) attribMap.item(i);
            String attribName = attrib.getName();
            String attribValue = attrib.getValue();
            if (!isCommonAttribute(attribName)) {
                 optAttribs.put(attribName, attribValue);
            }
        }

        // For a databank a missing or empty recno becomes "0", so later code always finds a record
        // number.
        if (type.equalsIgnoreCase(TYPE_DATABANK)) {
            String recNo = optAttribs.get(ATTR_RECNO);
            if (recNo==null || recNo.length()==0)
                optAttribs.put(ATTR_RECNO, "0");
        }

        return optAttribs;
    }

    /**
     * The names are compared ignoring case, so an attribute such as "Alias" is also treated as
     * common and kept out of the optional map.
     */
    protected boolean isCommonAttribute(String attrName) {

        if (attrName.equalsIgnoreCase(ATTR_TYPE))
             return true;
        else if (attrName.equalsIgnoreCase(ATTR_ALIAS))
            return true;
        else if (attrName.equalsIgnoreCase(ATTR_LOCAL))
            return true;
        else if (attrName.equalsIgnoreCase(ATTR_DATASRC_TYPE))
            return true;
        else
            return false;
    }

    /**
     * Subclasses build the repository location; returning null makes the reader skip that asset
     * silently.
     */
    protected abstract ILocation createRepositoryLocation(String repository,
            String category, String fileName)
        throws LocationException;

    /**
     * Builds a file-based asset; a null result is skipped rather than added to the list.
     */
    protected abstract IAsset createAsset(String type, String alias,
            ILocation assetLocation, Map<String, String> optAttribs)
        throws Exception;

    /**
     * Builds a database asset from the decoded query; a null result is skipped in the same way.
     */
    protected abstract IAsset createAsset(String type, String alias,
            QueryInfo queryInfo, Map<String, String> optAttribs)
        throws Exception;

}
