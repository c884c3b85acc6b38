/*
 * Reads a test script to collect its databank variables, databank settings, license type, module
 * list and encryption properties, using SAX so only the elements of interest are handled.
 * loadFromRepository opens the script through a storage manager. It sends the XML formats to
 * loadFromMomStream, where ScriptReader itself is the SAX handler, and the jar format to
 * loadFromJwgStream, which reads either script.xml or assets.xml depending on a version check.
 * Assets are parsed by the inner AssetsXMLSaxHandler, which records databank assets and loads
 * child scripts recursively through loadFromJwgStream, sharing a pool of visited script paths so
 * no path is loaded twice. Every handler writes into the outer reader's shared state (variable
 * tables, the databank map keyed by alias, the current databank and the modules), and setVariables
 * then fills in missing column headers and indexes. Default variable names are read from the data
 * source itself unless setFromOLT(true) was called before loading.
 */
package oracle.oats.client.script;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import oracle.oats.client.controller.ScriptInfo;
import oracle.oats.client.controller.SyncPointInfo;
import oracle.oats.client.databank.DataBankInfo;
import oracle.oats.client.databank.DatabankEncryptionServiceProvider;
import oracle.oats.client.databank.DatabankLookupper;
import oracle.oats.client.databank.DatabankVariable;
import oracle.oats.client.databank.DatabankVariableTable;
import oracle.oats.client.databank.DatabaseUtil;
import oracle.oats.common.databank.UsageMode;
import oracle.oats.common.databank.datasource.database.DatabasePassword;
import oracle.oats.common.databank.datasource.database.QueryInfo;
import oracle.oats.common.databank.tools.DataSourceContent;
import oracle.oats.common.databank.tools.DatabankTools;
import oracle.oats.core.SettingsConstants;
import oracle.oats.server.jndi.JndiLookup;
import oracle.oats.services.SettingsManager.ISettingsManager;
import oracle.oats.services.SettingsManager.SettingsManager;
import oracle.oats.services.StorageManager.IRepositoryInfo;
import oracle.oats.services.StorageManager.IStorageManager;
import oracle.oats.services.StorageManager.StorageException;
import oracle.oats.util.ArrayUtil;
import oracle.oats.utilities.EncryptInformation;
import oracle.oats.utilities.EncryptionService;
import oracle.oats.utilities.ScriptEncryptionUtil;
import oracle.oats.utilities.XmlEncoder;
import oracle.oats.utilities.osgi.ModulePropertiesUtil;
import oracle.oats.utilities.osgi.ScriptVersionUtility;
import oracle.oats.utilities.repository.RepositoryPath;
import oracle.oats.utilities.repository.RepositoryPaths;
import oracle.oats.xml.XMLSerializer;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Class for reading a script <br>
 * 
 */

public class ScriptReader extends DefaultHandler {

    /** The vars tag */
    public static final String VARS_TAG = "vars";

    /** The var tag */
    public static final String VAR_TAG = "var";

    /** The name attribute */
    public static final String NAME_ATTR = "name";

    /** The column attribute */
    public static final String COLUMN_HEADER_ATTR = "fname";

    /** The column index attribute */
    private static final String COLUMN_INDEX_ATTR = "fileno";

    /** The expression attribute */
    private static final String EXPRESSION_ATTR = "expr";

    /** The hidden attribute. This is an attribute and not a tag */
    private static final String HIDDEN_ATTR = "hiddenetc";

    /** The file name attribute */
    public static final String FILE_NAME_ATTR = "filename";

    /** The file index (record) attribute */
    public static final String RECORD_INDEX_ATTR = "recno";

    /**The DATABANK_ALIAS*/
	public static final String DATABANK_ALIAS = "alias";

    /**
     * The USE_ABSOLUTE_PATH_ATTR attribute
     * 
     */
    public static final String USE_ABSOLUTE_PATH_ATTR = "useAbsolutePath";

    /**
     * The license tag
     * 
     */
    private static final String LICENSE_TAG = "license";

    /** The type attribute */
    private static final String TYPE_ATTR = "type";

    /** The value of the type attribute */
    private static final String SIEBEL = "siebel";

    /** For signifying web services scripts */
    private static final String WEB_SERVICES = "webservices";

    /** For signifying win forms scripts */
    private static final String WIN_FORMS = "winforms";

    /**
     * SAX XML parser
     */
    private static final String DEFAULT_PARSER = "org.apache.xerces.parsers.SAXParser";

    /**
     * This is the seperator we designed for multiple databank, since multiple asset information is recorded inside the
     * same script, it is useful for client to find the exact databank in each sub script.you can use this to split into
     * the databank.databank name will be changed to "child script name _SPLIT_ME_ databankname"
     */
    public static final String SEPERATOR_FOR_MULTIPLE_DATABANK = "_SPLIT_ME_";

    
    /**
     * Folder under the repository directory that getDataSourceContent uses to resolve a relative
     * databank file that did not come from an asset.
     */
    private static final String DATABANK_FOLDER = "DataBank";
    
    
    /**
     * An enum indicating the different licenses under which the script was created.
     * 
     */
    public enum LicenseType {
        /**
         * A siebel script
         * 
         */
        Siebel,
        /**
         * Chosen when the license type attribute equals WEB_SERVICES, ignoring case.
         */
        WebServices,
        /**
         * Chosen when the license type attribute equals WIN_FORMS, ignoring case.
         */
        WinForms
    };

    /**
     * Holds one table per variable found. loadFromMomStream, loadFromString and loadFromRepository
     * replace it with a new list, while the assets handler and setDefaultVariableName append to
     * whatever list is current.
     */
    private ArrayList<DatabankVariableTable> m_tables = new ArrayList<DatabankVariableTable>();

    /**
     * True between the start and end of a vars element. While it is true, var elements are
     * accepted and parsing is not stopped early.
     */
    private boolean m_isReadingVarsTag = false;

    /**
     * Set when a var is read or a vars element closes, and reset at each vars start. Together with
     * m_gotLicense it decides when startElement ends parsing early.
     */
    private boolean m_gotVars = false;

    /**
     * Set by any license element, whether or not its type is recognised.
     */
    private boolean m_gotLicense = false;

    /**
     * Databanks keyed by alias, so a later databank with the same alias replaces the earlier one.
     * The loaders never clear it, so it accumulates across loads on the same reader.
     */
    private final Map<String, DataBankInfo> m_databankInfosMap = new HashMap<String, DataBankInfo>();

    private ArrayList<SyncPointInfo> m_syncPointInfos = new ArrayList<SyncPointInfo>();

    /**
     * The databank that following var elements are added to. It is replaced only when a databank
     * is registered, so it keeps its previous value otherwise.
     */
    private DataBankInfo m_currentDBInfo = null;

    /**
     * Stays null until a license element carries one of the three recognised type values.
     */
    private LicenseType m_licenseType;

    /**
     * Repository directory that relative, non-asset databank files are resolved against.
     * loadFromRepository replaces it with the repository's configured location.
     */
    private String m_repositoryPath;

    /**
     * Prefix added to relative databank file names in startElement. It is null when the lookup in
     * loadFromRepository fails or that method was never called.
     */
    private String m_databankDir;

    /**
     * Set by loadFromRepository to "/repository/workspace", for example "/R/tests", and used as
     * the base of child script paths.
     */
    private String m_scriptPath;

    /**
     * Modules from every module.properties read, including those of child scripts. It is final and
     * never cleared.
     */
    private final ArrayList<String> m_modules = new ArrayList<String>();

    /**
     * When true, setDefaultVariableName is skipped, so no data source is opened while reading.
     */
    private boolean m_fromOLT = false;
    
    private static final Logger s_logger = Logger.getLogger(ScriptReader.class.getName());

    /**
     * Constructor
     * 
     * @param repository
     *            The repository path
     */
    public ScriptReader(String repository) {
        // Stored as the repository path given to each databank read from a vars element and used
        // for relative databank files.
        m_repositoryPath = repository;
    }
    
    /**
     * Constructor 
     */
    public ScriptReader()
    {
    	
    }

    /**
     * Gets the list of databank variable tables
     * 
     * @return The list of databank variable tables
     */
    public ArrayList<DatabankVariableTable> getDatabankVariableTables() {
        // Returns the live list, which a later load replaces with a new one, so callers holding
        // the old list do not see later results.
        return m_tables;
    }

    /**
     * Gets the license under which this script was created
     * 
     * @return The license under which this script was created
     */
    public LicenseType getLicenseType() {
        // Null unless a parsed license element named a recognised type.
        return m_licenseType;
    }

    /**
     * Sets whether the script is read for the OLT. If true, the data source content is not read to fill in the
     * default variable names.
     * 
     * @param isFromOLT
     *            If true, the script is read for the OLT.
     */
    public void setFromOLT(boolean isFromOLT) {
        // Must be called before loading to take effect, because the flag is checked while elements
        // are parsed.
        m_fromOLT = isFromOLT;
    }

    /**
     * Gets the variables as databank variable tables from a repository
     * 
     * @throws IOException
     *             If the repository could not be read
     */
    public void loadFromRepository(IStorageManager sm, ScriptInfo script) throws IOException {
        // Assigned by loadThroughStream and, for jwg scripts, assigned again after the version
        // check.
        InputStream stream;
        String repository = script.getRepository();
        String workspace = script.getWorkspace();
        String filename = script.getName();
        String scriptType = script.getScriptType();
        // For example, repository "R" and workspace "tests" give "/R/tests", which also becomes
        // the base path for child scripts.
        m_scriptPath = "/" + repository + "/" + workspace;
        // Starts each load with an empty variable list; the databank map and module list are not
        // reset.
        m_tables = new ArrayList<DatabankVariableTable>();
        try {
            // A failed lookup leaves the directory null, so startElement keeps databank file names
            // without a directory prefix.
            m_databankDir = DatabankLookupper.getStorageManager().getDatabankLocation(repository);
        } catch (Exception e) {
            m_databankDir = null;
        }
        try {
            IRepositoryInfo repositoryInfo = sm.getRepositoryInfo(repository);
            // A missing repository is reported as FileNotFoundException, a subclass of
            // IOException, naming the script path.
            if (repositoryInfo == null) {
                throw new FileNotFoundException(m_scriptPath);
            }
            m_repositoryPath = repositoryInfo.getConfig();
            // Storage failures from either call below are rethrown as IOException with only the
            // message kept.
            stream = sm.loadThroughStream(repository, workspace, scriptType, filename);
        } catch (StorageException e) {
            throw new IOException(e.getMessage());
        }
        try {
            // "mom" and "wg" are parsed directly as XML; for any type other than these and "jwg",
            // nothing is read and the stream is only closed.
            if (scriptType.equals("mom") || scriptType.equals("wg")) {
                loadFromMomStream(stream);
            } else if (scriptType.equals("jwg")) {
                // Closing the JarInputStream in the finally block also closes the first stream,
                // which is why a fresh stream is opened afterwards.
                JarInputStream jwgInputStream = new JarInputStream(stream);
                boolean versionFlag = false;
                try {
                    // The result decides whether loadFromJwgStream reads assets.xml (true) or
                    // script.xml (false).
                    versionFlag = ScriptVersionUtility.isAssetVersion(jwgInputStream);
                } finally {
                    try {
                        jwgInputStream.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
                // the version check consumed the stream, so open it again
                stream = sm.loadThroughStream(repository, workspace, scriptType, filename);
                // Seeding the pool with the top script's own path, for example
                // "/R/tests/login.jwg", stops a child that refers back to it from loading it
                // again.
                HashSet<RepositoryPath> scriptPool = new HashSet<RepositoryPath>();
                scriptPool.add(RepositoryPaths.get(m_scriptPath + "/" + filename + ".jwg"));
                // An empty prefix marks the top level; child scripts build their prefixes from
                // their own names.
                loadFromJwgStream(stream, sm, "", versionFlag, m_scriptPath, scriptPool, script);
            }
        } catch (Exception e) {
            // Any failure, including SAX errors wrapped as IOException, is rethrown with the
            // original exception as cause.
            throw new IOException("Unable to read variables from the script.  ", e);
        } finally {
            // Closes the reopened stream for jwg scripts, or the only stream for the other types.
            stream.close();
        }
    }

    /**
     * Reads the variables from an MOM format script stream
     * 
     * @param stream
     *            The MOM format script stream to read
     * @throws IOException
     *             If the stream could not be read
     */
    public void loadFromMomStream(InputStream stream) throws IOException {
        // use a SAX parser instead of a DOM loader since we only
        // care about one part of the script.
        m_tables = new ArrayList<DatabankVariableTable>();
        // SAXException other than the early-stop signal is turned into IOException below.
        try {
            XMLReader xmlReader = createXmlReader();

            // The reader itself handles the events, so startElement and endElement fill this
            // instance's fields.
            xmlReader.setContentHandler(this);
            try {
                // XmlReadingFinishedException is a SAXException thrown by startElement once vars
                // and license are both read; catching it here treats the early stop as success.
                xmlReader.parse(new InputSource(stream));
            } catch (XmlReadingFinishedException e) {
                // stop parsing
            }
            // Runs on a full parse and on an early stop alike, so missing headers and indexes are
            // filled in either case.
            setVariables();
        } catch (SAXException e) {
            // Only the message is kept when the parse error is rethrown.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * read the asset from stream which is from assets.xml
     * 
     * @param stream
     * @param sm
     * @param scriptPool
     * @throws IOException
     */
    public void loadFromAssetsXMLStream(InputStream stream, IStorageManager sm, String dataBankNamePrefix,
            String currentScriptPath, HashSet<RepositoryPath> scriptPool, ScriptInfo parentScript) throws IOException {
        // use a SAX parser instead of a DOM loader since we only
        // care about one part of the script.
        try {
            // A new handler is created for each assets.xml, so nested child scripts get their own
            // location and path stack but share the pool and the outer reader's state.
            AssetsXMLSaxHandler handler = new AssetsXMLSaxHandler(sm, dataBankNamePrefix, currentScriptPath, scriptPool, parentScript);
            try {
                // Unlike loadFromMomStream, the variable table list is not reset here, so
                // variables from child scripts are appended to those already read.
                XMLSerializer.parseDocument(stream, handler);
            } catch (XmlReadingFinishedException e) {
                // stop parsing
            }
        } catch (SAXException e) {
            // Parse errors, including ContentGetFailedException wrapped by the handler, surface as
            // IOException with only the message.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Read the script from stream string
     * 
     * @param data
     *            The script stream string
     * @throws IOException
     *             If the data could not be read
     */
    public void loadFromString(String data) throws IOException {
        // use a SAX parser instead of a DOM loader since we only
        // care about one part of the script.
        m_tables = new ArrayList<DatabankVariableTable>();
        // Same flow as loadFromMomStream, but the XML comes from a string.
        try {
            XMLReader xmlReader = createXmlReader();

            // The reader is its own content handler, so parsing fills this instance's tables and
            // databank map.
            xmlReader.setContentHandler(this);
            try {
                // The early-stop exception is caught here, and parsing is treated as complete.
                xmlReader.parse(new InputSource(new StringReader(data)));
            } catch (XmlReadingFinishedException e) {
                // stop parsing
            }
            // Fills in missing column headers and indexes once parsing ends.
            setVariables();
        } catch (SAXException e) {
            // Other SAX failures are rethrown as IOException carrying only the message.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Sets the value for certain databank variables based on the column index and column name
     */
    private void setVariables() {
        // Walks every table, including tables added earlier in the same load.
        if (m_tables != null) {
            for (DatabankVariableTable dbVarTable : m_tables) {
                // The position in this list, plus one, becomes the default column index.
                List<DatabankVariable> vars = dbVarTable.getVariables();
                for (int i = 0; i < vars.size(); i++) {
                    DatabankVariable dbVariable = vars.get(i);
                    // A variable with no usable fileno (index still -1) and no fname uses its own
                    // name as column header, so variable "user" maps to column "user".
                    if (dbVariable.getColumnIndex() <= 0 && dbVariable.getColumnHeader() == null) {
                        dbVariable.setColumnHeader(dbVariable.getName());
                    }
                    // An index of zero or below is replaced by the one-based position, so the
                    // first variable in the list gets 1.
                    if (dbVariable.getColumnIndex() <= 0) {
                        dbVariable.setColumnIndex(i + 1);
                    }
                }
            }
        }
    }

    /**
     * Reads the variables from a JWG format script stream
     * 
     * @param stream
     *            The JWG format script stream to read
     * @param sm
     * @param scriptPool
     * @throws IOException
     *             If the stream could not be read
     */
    public void loadFromJwgStream(InputStream stream, IStorageManager sm, String dataBankNamePrefix, boolean versionFlag, String currentScriptPath, HashSet<RepositoryPath> scriptPool, ScriptInfo script)
            throws IOException {
        // Entries are read in the order they appear in the jar, and each entry's data is read
        // fully before moving to the next.
        JarInputStream jarInputStream = new JarInputStream(stream);
        // A jar with no entries leaves all state unchanged.
        JarEntry entry = jarInputStream.getNextJarEntry();
        while (entry != null) {
            if (!entry.isDirectory()) {
                // Only one of script.xml and assets.xml is read for a given versionFlag, so a jar
                // holding both contributes only one.
                if (entry.getName().equals("script.xml") && !versionFlag) { // an old version: read from the script instead of the assets
                    // The entry is copied into memory so the XML parser does not consume or close
                    // the jar stream.
                    byte[] entryData = ArrayUtil.readUntilEOF(jarInputStream, (int) entry.getSize());
                    loadFromMomStream(new ByteArrayInputStream(entryData));
                } else if (entry.getName().equals("assets.xml") && versionFlag) {
                    // Copied into memory for the same reason before the assets handler parses it,
                    // which may load child scripts recursively.
                    byte[] entryData = ArrayUtil.readUntilEOF(jarInputStream, (int) entry.getSize());
                    loadFromAssetsXMLStream(new ByteArrayInputStream(entryData), sm, dataBankNamePrefix, currentScriptPath, scriptPool, script);
                } else if (entry.getName().equals("module.properties")) {
                    byte[] entryData = ArrayUtil.readUntilEOF(jarInputStream, (int) entry.getSize());
                    // The modules found are added to the shared list, so children's modules are
                    // merged with the parent's.
                    List<String> modules = ModulePropertiesUtil.getOSEModules(new ByteArrayInputStream(entryData));
                    if (!modules.isEmpty()) {
                        m_modules.addAll(modules);
                    }
                } else if (entry.getName().equals("script.properties")) {
                    // Properties are read straight from the jar stream at this entry; null means
                    // nothing is recorded for the script.
                    Properties props = ScriptEncryptionUtil.getScriptProperties(jarInputStream, entry);
                    if (props != null) {
                        // Presence of the key alone marks the script as encrypted; its value is
                        // not checked.
                        boolean isEncrypted = props.get("encryptedrandomstring") != null;
                        script.setIsEncrypted(isEncrypted);
                        // The salt goes into the script's encrypt info, which getDataSourceContent
                        // later reads through a databank's parent script when decrypting a
                        // database password.
                        ScriptEncryptionUtil.EncryptInfo encrypt = ScriptEncryptionUtil.constructEncryptInfo(props);
                        if (encrypt != null) {
                            script.getEncryptInfo().setSalt(encrypt.getSalt());
                        }
                        // A missing GUID property sets the script's GUID to null.
                        String guid = props.getProperty("GUID");
                        script.setScriptGUID(guid);
                    }
                }
            }
            // Advancing here also skips directory entries and unrecognised files.
            entry = jarInputStream.getNextJarEntry();
        }
    }

    /**
     * Called at the start of an XML element to read the data.
     * 
     * @param namespaceURI
     *            The namespace of the element
     * @param localName
     *            The name of the element
     * @param qName
     *            The fully-qualified name of the element
     * @param attrs
     *            The attributes of the element
     * @exception org.xml.sax.SAXException
     *                If the XML is invalid
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        // Tag names are compared ignoring case, and any prefix is part of qName.
        if (qName.equalsIgnoreCase(VARS_TAG)) {
            // A new databank is built for each vars element; it is registered only if it ends up
            // with a non-empty file name.
            DataBankInfo databankInfo = new DataBankInfo();
            m_isReadingVarsTag = true;
            m_gotVars = false;
            String fileName = null;
            boolean fillDefaults = false;
            for (int i = 0; i < attrs.getLength(); i++) {
                String key = attrs.getQName(i);
                // Values of vars attributes are XML-decoded, and an empty value is treated as
                // absent.
                String value = XmlEncoder.xmlDecode(attrs.getValue(i));
                if (value != null && value.length() == 0) {
                    value = null;
                }
                if (FILE_NAME_ATTR.equalsIgnoreCase(key) && value != null) {
                    // A filename attribute resets record index, path mode, repository path and
                    // usage modes to defaults, so attributes that come after it in the loop
                    // override those defaults.
                    fileName = value;
                    databankInfo.setDatabankRecordIndex(1);
                    databankInfo.setUseAbsolutePath(false);
                    databankInfo.setRepositoryPath(m_repositoryPath);

                    if (databankInfo.getAlias() == null) {
                        // The alias falls back to the file's base name, for example
                        // "data/users.csv" gives "users", but only if no alias attribute was read
                        // earlier.
                        databankInfo.setAlias(getDatabankAlias(value));
                    }
                    // fill up the default data
                    databankInfo.setSelectionMode(UsageMode.DefaultSelectionMode);
                    databankInfo.setLoopingMode(UsageMode.DefaultLoopingMode);
                    databankInfo.setNextMode(UsageMode.DefaultNextMode);
                    databankInfo.setSeedValue(0);
                    databankInfo.setIterateIndependently(false);
                    databankInfo.useRange(false);

                } else if (RECORD_INDEX_ATTR.equalsIgnoreCase(key) && value != null && Integer.parseInt(value) > 0) {
                    // a record index <= 0 keeps the default setting
                    int recordIndex = 1;
                    try {
                        recordIndex = Integer.parseInt(value);
                    } catch (Exception e) {
                    }
                    // Only a record index above zero reaches this line, so the default of 1 from
                    // the filename branch stays otherwise.
                    databankInfo.setDatabankRecordIndex(recordIndex);
                } else if (USE_ABSOLUTE_PATH_ATTR.equalsIgnoreCase(key) && value != null) {
                    // Only the exact text "true", ignoring surrounding spaces, turns absolute
                    // paths on; any other value leaves the current setting.
                    if (value.trim().equals("true")) {
                        databankInfo.setUseAbsolutePath(true);
                    }
                    // If someone pasted vars from the asset, the data should be filled up also,
                    // once the file name is known.
                    fillDefaults = !m_fromOLT;

                } else if (DATABANK_ALIAS.equalsIgnoreCase(key) && value != null) {
                    // An alias attribute overrides the one derived from the file name, whatever
                    // the attribute order.
                    databankInfo.setAlias(value);
                }

            }

            // The file name is set here, before the directory prefix below, so
            // setDefaultVariableName resolves the unprefixed name itself.
            databankInfo.setDatabankFileName(fileName);
            // Data source content is read only when a useAbsolutePath attribute was present and
            // the reader is not in OLT mode.
            if (fillDefaults) {
                try {
                    setDefaultVariableName(databankInfo);
                } catch (ContentGetFailedException e) {
                	s_logger.error("Failed to read content from a data source", e);
                    // A data source failure is wrapped as SAXException, which ends the parse and
                    // reaches the loader as IOException.
                    throw new SAXException(e);
                }
            }
            // Relative file names gain the repository's databank directory, for example
            // "users.csv" becomes "<dir>/users.csv".
            if (!databankInfo.isUseAbsolutePath() && m_databankDir != null) {
                databankInfo.setDatabankFileName(m_databankDir + "/" + fileName);
            }
            String fname = databankInfo.getDatabankFileName();
            // Registration happens only for a non-null, non-empty resulting name; the databank is
            // then both current and stored under its alias.
            if (fname != null && !fname.equals("")) {
                m_currentDBInfo = databankInfo;
                m_databankInfosMap.put(databankInfo.getAlias(), databankInfo);
            }
        } else if (m_isReadingVarsTag && qName.equalsIgnoreCase(VAR_TAG)) {
            // Values of var attributes are used as given, without the XML decoding applied to vars
            // attributes.
            String name = null;
            String colHeader = null;
            int colIndex = -1;
            String expr = null;
            boolean hidden = false;

            for (int i = 0; i < attrs.getLength(); i++) {
                String key = attrs.getQName(i);
                String value = attrs.getValue(i);
                if (value != null && value.length() == 0) {
                    value = null;
                }
                if (NAME_ATTR.equalsIgnoreCase(key)) {
                    name = value;
                } else if (COLUMN_HEADER_ATTR.equalsIgnoreCase(key)) {
                    colHeader = value;
                } else if (COLUMN_INDEX_ATTR.equalsIgnoreCase(key)) {
                    try {
                        // A missing or non-numeric fileno leaves the index at -1, which
                        // setVariables later replaces with the variable's position.
                        colIndex = Integer.parseInt(value);
                    } catch (Exception e) {
                        // no op
                    }
                } else if (EXPRESSION_ATTR.equalsIgnoreCase(key)) {
                    expr = value;
                } else if (HIDDEN_ATTR.equalsIgnoreCase(key)) { // UI hidden attribute
                    // Any non-empty value other than "false", ignoring case, marks the variable
                    // hidden; an empty value counts as not hidden.
                    hidden = value != null;
                    if (hidden && value.equalsIgnoreCase("false")) {
                        hidden = false;
                    }
                }
            }
            // add the variable to the dbinfo. May be null
            if (name != null) {
                // Variables without a name attribute are dropped.
                DatabankVariable var = new DatabankVariable(name, colHeader, colIndex, expr, hidden);
                // When no databank is current, the variable is still recorded in its own table
                // below.
                if (m_currentDBInfo != null) {
                    m_currentDBInfo.addVariable(var);
                }
                // Each variable gets a separate one-entry table.
                DatabankVariableTable dbVarTable = new DatabankVariableTable();
                dbVarTable.addVariable(name, var);
                m_tables.add(dbVarTable);
                // Marking vars as found here lets parsing stop early once the license is also seen
                // and the vars element has closed.
                m_gotVars = true;
            }
        } else if (qName.equalsIgnoreCase(LICENSE_TAG)) {
            for (int i = 0; i < attrs.getLength(); i++) {
                String key = attrs.getQName(i);
                String value = attrs.getValue(i);
                if (value != null && value.length() == 0) {
                    value = null;
                }
                if (TYPE_ATTR.equalsIgnoreCase(key)) {
                    // Values are compared ignoring case; an unrecognised type leaves the license
                    // type unchanged.
                    if (SIEBEL.equalsIgnoreCase(value)) {
                        m_licenseType = LicenseType.Siebel;
                    } else if (WEB_SERVICES.equalsIgnoreCase(value)) {
                        m_licenseType = LicenseType.WebServices;
                    } else if (WIN_FORMS.equalsIgnoreCase(value)) {
                        m_licenseType = LicenseType.WinForms;
                    }
                }
            }
            m_gotLicense = true;
        }
        // Checked at every element start, so parsing stops at the first element after the vars
        // element closes once a license has been seen, in either order.
        if (m_gotVars && m_gotLicense && !m_isReadingVarsTag) {
            // done
            throw new XmlReadingFinishedException();
        }
    }

    /**
     * Called at the end of an XML element
     * 
     * @param namespaceURI
     *            The namespace of the element
     * @param localName
     *            The name of the element
     * @param qName
     *            The fully-qualified name of the element
     * 
     * @exception org.xml.sax.SAXException
     *                If the XML is invalid
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // A vars element counts as found when it closes, even if it held no var elements.
        if (m_isReadingVarsTag && qName.equalsIgnoreCase(VARS_TAG)) {
            m_isReadingVarsTag = false;
            m_gotVars = true;
        }
    }

    /**
     * Opens a databank's content for reading its field names. Every failure is logged and returned
     * as null, so callers see an unreadable source as having no content.
     */
    @SuppressWarnings("resource")
    private DataSourceContent getDataSourceContent(DataBankInfo databankInfo) {
        DataSourceContent dsc = null;

        // Anything other than FILE is treated as a database.
        if (databankInfo.getSourceType() == UsageMode.SourceType.FILE) {
            String databankPath = databankInfo.getDatabankFileName();
            try {
                // Absolute paths are opened as given, with the databank's charset.
                if (databankInfo.isUseAbsolutePath()) {
                    // use absolute path
                    dsc = DatabankTools.getContent(new File(databankPath), databankInfo.getCharset());
                } else {
                    // Databanks from a vars element resolve under the repository directory's
                    // databank folder, for example "<repo>/DataBank/users.csv".
                    if (!databankInfo.getFromAsset()) {
                        // the file is relative to the repository's databank folder
                        databankPath = m_repositoryPath + File.separator + DATABANK_FOLDER + File.separator
                                + databankPath;
                        dsc = DatabankTools.getContent(new File(databankPath), databankInfo.getCharset());
                    } else {
                        // an asset's path names the repository, so resolve it against that repository
                        RepositoryPath repPath = RepositoryPaths.get(databankPath);
                        String repoName = repPath.getRepository();
                        // Get the Repository instance and repository path
                        IStorageManager storageManager = DatabankLookupper.getStorageManager();
                        IRepositoryInfo repositoryInfo = storageManager.getRepositoryInfo(repoName);
                        // The repository's configured location is the base directory on disk.
                        String repoPath = repositoryInfo.getConfig();
                        String workspacePath = repPath.getWorkspace();
                        if (workspacePath != null) {
                            // Workspace separators are converted to the platform separator so the
                            // path works as a local file.
                            workspacePath = workspacePath.replace('/', File.separatorChar);
                        }
                        databankPath = repoPath + File.separator + workspacePath + File.separator + repPath.getFullScriptName();
                        dsc = DatabankTools.getContent(new File(databankPath), databankInfo.getCharset());
                    }
                }
            } catch (Exception e) {
                s_logger.error("failed to read content from a databank file", e);
            }
        } else { // database
            try {
                QueryInfo qInfo = databankInfo.getQueryInfo();
                // The step is to resolve the password
                DatabasePassword pswd = qInfo.getPassword();
                // Resolution happens once; the resolved password is stored back on the query info
                // so later reads skip these steps.
                if ( !pswd.isResolved() )
                {
                    // Decryption needs the parent script's encrypt info, including the salt read
                    // from script.properties; without a parent script the password is only
                    // resolved.
                    if ( pswd.isEncrypted() && (null != databankInfo.getParentScript()))
                    {
                        EncryptInformation information = databankInfo.getParentScript().getEncryptInfo();
                        EncryptionService service = DatabankEncryptionServiceProvider.createEncryptionService( information );
                        pswd = DatabaseUtil.decryptDatabasePassword( pswd, service);
                    }
                    pswd = DatabaseUtil.resolveDatabasePassword( pswd );
                    qInfo.setPassword(pswd);
                }
                
                ISettingsManager settingsManager = getSettingsManager();
                // Query timeout in seconds, defaulting to 30 when the setting is absent.
                int timeout = settingsManager.lookupInt(SettingsConstants.ELOAD_DATABANK_TIMEOUT, 30);
                // Blocks until the query returns or the timeout expires.
                dsc = DatabankTools.getContent(qInfo, databankInfo.getAlias(), TimeUnit.SECONDS, timeout); // sync get

            } catch (Exception e) {
            	s_logger.error("failed to read content from a database", e);
            }
        }

        return dsc;

    }

    /**
     * Sets the default variable names from the fields of the data source
     * 
     * @param databankInfo
     */
    private void setDefaultVariableName(DataBankInfo databankInfo) throws ContentGetFailedException {
        DataSourceContent dsc = null;
        try {
            // getDataSourceContent catches its own failures and returns null, so a failed read
            // usually adds no variables instead of throwing.
            dsc = getDataSourceContent(databankInfo);
        } catch (Exception e) {
            throw new ContentGetFailedException(e.getLocalizedMessage());
        }

        if (dsc != null) {
            String[] headers = dsc.getFields();
            if (headers != null) {
                for (int index = 0; index < headers.length; index++) {
                    // A header "email" becomes a variable named "email" with no column header and
                    // index -1.
                    DatabankVariable var = new DatabankVariable(headers[index], null, -1, null, false);
                    databankInfo.addVariable(var);
                    // Each field also gets its own one-entry table, in the same way as var
                    // elements.
                    DatabankVariableTable dbVarTable = new DatabankVariableTable();
                    dbVarTable.addVariable(headers[index], var);
                    m_tables.add(dbVarTable);
                }
            }
            // The content is closed after its field names are read.
            dsc.close();
        }
    }

	/**
	 * Extends SAXException so it can pass through the SAX handler methods and the parser to the
	 * loaders, which catch it before the general SAXException and treat it as a normal end.
	 */
	static class XmlReadingFinishedException extends SAXException {
        public static final long serialVersionUID = 1L;

        public XmlReadingFinishedException() {
            // The message "Done" is never shown, because the loaders catch the exception.
            super("Done");
        }
    }

    /**
     * Creates the named SAX parser implementation and turns off both kinds of external entity; a
     * parser that cannot be created fails with SAXException.
     */
    private static XMLReader createXmlReader() throws SAXException {
        XMLReader reader = XMLReaderFactory.createXMLReader(DEFAULT_PARSER);
        if (reader == null) {
            throw new SAXException("Could not object parser: " + DEFAULT_PARSER);
        }
        // do not resolve external entities
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // The feature names are the standard SAX feature identifiers.
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return reader;
    }

    /**
     * Gets the datables infos in this script
     * 
     * @return The databank infos (<code>DataBankInfo</code>) in this script
     */
    public ArrayList<DataBankInfo> getDatabankInfos() {
        // Returns a new list with one databank per alias, in no defined order.
        return new ArrayList<DataBankInfo>(m_databankInfosMap.values());
    }

    /**
     * Gets the sync point infos in this script
     * 
     * @return
     */
    public ArrayList<SyncPointInfo> getSyncPointInfos() {
        // Returns the stored list itself.
        return m_syncPointInfos;
    }

    /**
     * set the synpoint info
     * 
     * @param infos
     */
    public void setSyncPointInfos(ArrayList<SyncPointInfo> infos) {
        // Replaces the list reference; the given list is not copied.
        m_syncPointInfos = infos;
    }

    /**
     * Gets the OSE modules included in this script
     * 
     * @return the OSE modules included in this script
     */
    public ArrayList<String> getModules() {
        // Returns the shared list, including modules of child scripts.
        return m_modules;
    }

    /**
     * Takes the last path component and strips everything from the last dot on, so
     * "/a/b/users.csv" gives "users", "x.v2.csv" gives "x.v2" and "plain" stays "plain".
     */
    public static String getDatabankAlias(String value) {
        File path = new File(value);
        String file = path.getName();
        int iPos = file.lastIndexOf(".");
        if (iPos != -1) {
            file = file.substring(0, iPos);
        }
        return file;
    }

    /**
     * This handler is used to handle some new tags generate in assests.xml
     * 
     * 
     */
    private class AssetsXMLSaxHandler extends DefaultHandler {

        /**
         * Element names below are matched against localName, and type values are matched ignoring
         * case.
         */
        public static final String ASSET = "asset";

        public static final String TYPE = "type";

        public static final String DATABANK = "DATABANK";

        public static final String SCRIPT = "SCRIPT";

        public static final String LOCATION = "location";

        public static final String ALIAS = "alias";

        public static final String REPOSITORY = "repository";

        public static final String RELATIVE = "relative";

        public static final String ABSOLUTE = "absolute";

        public static final String PATH = "path";

        public static final String CATEGORY = "category";

        public static final String FILE = "file";

        /**
         * Any sourceType value other than "database", or none at all, means a file databank.
         */
        public static final String SOURCETYPE = "sourceType";

        public static final String DATABASE = "database";

        public static final String DRIVER = "driver";

        public static final String URL = "url";

        public static final String USER = "user";

        /**
         * The password is read together with encryptMethod, which decides how it is interpreted.
         */
        public static final String PSWD = "pswd";

        public static final String SQL = "sql";

        public static final String ENCRYPTMETHOD = "encryptMethod";

        public static final String CHARSET = "charset";

        private IStorageManager m_sm = null;

        /**
         * The databank asset being read, or null when the current asset is a script. Location
         * handlers use it to decide what a location belongs to.
         */
        private DataBankInfo m_dataBankInfo = null;

        /**
         * The child script asset being read. addChildScript may swap it for an equal child already
         * attached to the parent.
         */
        private ScriptInfo m_childScript = null;

        /**
         * Chain of script names built as "parent:child", for example "" at the top, "A" for its
         * child and "A:B" for a grandchild.
         */
        private String m_databankNamePrefix = null;
        
        /**
         * Base path for resolving relative locations. It changes while a child script location is
         * read and is restored from the stack when that location ends.
         */
        private String m_currentScriptPath = null;
        
        /**
         * Shared by reference with every nested handler, so all levels of one load see the same
         * visited paths.
         */
        private HashSet<RepositoryPath> m_scriptPool = null;

        /**
         * Saves the outer script path whenever a child script location changes it; endElement pops
         * it when the location ends.
         */
        private Stack<String> m_scriptPathStack = new Stack<String>();

        /**
         * The script whose assets.xml is being parsed; databanks and child scripts found are
         * attached to it.
         */
        private ScriptInfo m_parentScript;

        /**
         * Constructor
         * 
         * @param sm
         * @param databankNamePrefix
         * @param currentScriptPath
         * @param scriptPool
         * @param parentScript
         */
        public AssetsXMLSaxHandler(IStorageManager sm, String databankNamePrefix, String currentScriptPath, HashSet<RepositoryPath> scriptPool, ScriptInfo parentScript) {
            super();
            m_sm = sm;
            m_databankNamePrefix = databankNamePrefix;
            m_currentScriptPath = currentScriptPath;
            // The same set object is passed on to child loads, which is how recursion is detected
            // across levels.
            m_scriptPool = scriptPool;
            m_parentScript = parentScript;
        }

        /**
         * 
         * (non-Javadoc)
         * 
         * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
         *      org.xml.sax.Attributes)
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // The default handler does nothing, so this call has no effect on the result.
            super.startElement(uri, localName, qName, attributes);

            try {

                // An asset element starts either a databank or a child script; its location and
                // database elements follow and refer back to it.
                if (localName.equalsIgnoreCase(ASSET)) {
                    // The type attribute is expected to be present.
                    String type = attributes.getValue(TYPE);
                    if (type.equalsIgnoreCase(DATABANK)) {
                        m_dataBankInfo = new DataBankInfo();

                        // Alias, source type and charset are XML-decoded before use.
                        String alias = XmlEncoder.xmlDecode(attributes.getValue(ALIAS));

                        String sourceType = XmlEncoder.xmlDecode(attributes.getValue(SOURCETYPE));
                        String charset = XmlEncoder.xmlDecode(attributes.getValue(CHARSET));

                        m_dataBankInfo.setCharset(charset);
                        m_dataBankInfo.setAlias(alias);
                        if (sourceType != null && DATABASE.equalsIgnoreCase(sourceType)) {
                            m_dataBankInfo.setSourceType(UsageMode.SourceType.DATABASE);
                        } else {
                            m_dataBankInfo.setSourceType(UsageMode.SourceType.FILE);
                        }

                        // The databank is attached to the parent script as soon as it starts,
                        // before its location is known.
                        addDatabank(m_parentScript, m_dataBankInfo);

                    } else if (type.equalsIgnoreCase(SCRIPT)) {
                        // A fresh child script is filled in by the following location element.
                        m_childScript = new ScriptInfo();
                    }
                } else if (localName.equalsIgnoreCase(LOCATION)) {
                    // A repository location names repository, category and file; a relative
                    // location gives a path against the current script; an absolute location is a
                    // local path.
                    String type = attributes.getValue(TYPE);

                    if (type.equalsIgnoreCase(REPOSITORY)) {
                        handleAbsoluteRepository(attributes);
                    } else if (type.equalsIgnoreCase(RELATIVE)) {
                        handleRelativeRepository(attributes);

                    } else if (type.equalsIgnoreCase(ABSOLUTE)) {
                        handleAbsolutePath(attributes);
                    }

                } else if (localName.equalsIgnoreCase(DATABASE)) {
                    // A database element supplies the query for the current databank asset, which
                    // must have been started by an asset element.
                    QueryInfo queryInfo = new QueryInfo();
                    String driver = attributes.getValue(DRIVER);
                    queryInfo.setDriver(XmlEncoder.xmlDecode(driver));

                    String url = attributes.getValue(URL);
                    queryInfo.setUrl(XmlEncoder.xmlDecode(url));

                    String user = attributes.getValue(USER);
                    queryInfo.setUsername(XmlEncoder.xmlDecode(user));

                    // An encryptMethod value that matches none of the four names leaves the method
                    // as PLAIN.
                    String pswdMethod = attributes.getValue(ENCRYPTMETHOD);
                    DatabasePassword.EncryptMethod encryptMethod = DatabasePassword.EncryptMethod.PLAIN;

                    String pswd = XmlEncoder.xmlDecode(attributes.getValue(PSWD));

                    if (pswdMethod.equalsIgnoreCase("plain")) {
                        encryptMethod = DatabasePassword.EncryptMethod.PLAIN;
                    } else if (pswdMethod.equalsIgnoreCase("obfuscated")) {
                        encryptMethod = DatabasePassword.EncryptMethod.OBFUSCATED;
                    } else if (pswdMethod.equalsIgnoreCase("encrypted")) {
                        encryptMethod = DatabasePassword.EncryptMethod.ENCRYPTED;
                    } else if (pswdMethod.equalsIgnoreCase("base64")) {
                        encryptMethod = DatabasePassword.EncryptMethod.BASE64;
                    }
                    // The password is stored unresolved; getDataSourceContent decrypts and
                    // resolves it when the content is read.
                    queryInfo.setPassword(pswd, encryptMethod);

                    String sql = attributes.getValue(SQL);

                    queryInfo.setStatement(XmlEncoder.xmlDecode(sql));
                    m_dataBankInfo.setQueryInfo(queryInfo);

                    // Unless reading for the OLT, read the database content synchronously to fill in the default
                    // variable names.
                    if (!m_fromOLT) {
                        // Reads the query result now so its column names become variables.
                        setDefaultVariableName(m_dataBankInfo);
                    }
                    // Fills headers and indexes across all tables, including those added earlier.
                    setVariables();

                    // Stored under its alias, replacing any earlier databank with the same alias.
                    m_databankInfosMap.put(m_dataBankInfo.getAlias(), m_dataBankInfo);
                }
            } catch (ContentGetFailedException e) {
            	// The wrapped failure ends the parse and reaches loadFromAssetsXMLStream as a
            	// SAXException.
            	s_logger.error("Error reading data source content", e);
                throw new SAXException(e);
            }

        }

        /**
         * Links a child script to its parent once. If an equal child already exists, that instance
         * becomes m_childScript, so the following load fills the existing object.
         */
        private void addChildScript(ScriptInfo parentScript, ScriptInfo childScript) {
            boolean alreadyHave = false;
            List<ScriptInfo> children = parentScript.getChildScripts();
            if (children != null) {
                for (ScriptInfo child : children) {
                    if (childScript.equals(child)) {
                        // Reattaches the existing child to this parent.
                        child.setParentScript(parentScript);
                        m_childScript = child;
                        alreadyHave = true;
                        break;
                    }
                }
            }

            if (!alreadyHave) {
                // A new child is added and given its parent link.
                parentScript.addChildScript(childScript);
                childScript.setParentScript(parentScript);
            }
        }

        /**
         * Attaches a databank to a script unless its alias already exists. The root script is
         * searched first, then the script itself if it is not the root. For example, if root R has
         * "users" and child C declares "users", no entry is added and R's "users" gets C as
         * parent.
         */
        private void addDatabank(ScriptInfo script, DataBankInfo dataBankInfo) {
            boolean hasSameDb = false;
            ScriptInfo masterScript = getMasterScript(script);
            if (masterScript != null) {
                ArrayList<DataBankInfo> databanks = masterScript.getDatabankInfos();
                if (databanks != null) {
                    for (DataBankInfo db : databanks) {
                        // Aliases are compared exactly, so "Users" and "users" count as different
                        // databanks.
                        if (db.getAlias().equals(dataBankInfo.getAlias())) {
                            db.setParentScript(script);
                            hasSameDb = true;
                            break;
                        }
                    }
                }
            }

            // When the script is the root, its list was already searched above.
            if (!hasSameDb && masterScript != script) {
                ArrayList<DataBankInfo> databanks = script.getDatabankInfos();
                if (databanks != null) {
                    for (DataBankInfo db : databanks) {
                        if (db.getAlias().equals(dataBankInfo.getAlias())) {
                            db.setParentScript(script);
                            hasSameDb = true;
                            break;
                        }
                    }
                }
            }

            // Only a databank with a new alias is added, and only then is it given this script as
            // parent.
            if (!hasSameDb) {
                script.addDatabankInfo(dataBankInfo);
                dataBankInfo.setParentScript(script);
            }
        }

        /**
         * Follows parent links up to the top script; a script without a parent is its own root,
         * and null gives null.
         */
        private ScriptInfo getMasterScript(ScriptInfo script) {
            ScriptInfo masterScript = script;
            ScriptInfo parent = script != null ? script.getParent() : null;
            while (parent != null) {
                masterScript = parent;
                parent = parent.getParent();
            }

            return masterScript;
        }

        /**
         * A databank at a local absolute path is not read; it is recorded with a
         * ContentGetFailedException whose message is its alias. Script assets and databanks
         * without an alias are ignored here.
         */
        private void handleAbsolutePath(Attributes attributes) throws ContentGetFailedException {
            // An absolute path is not read here; the databank is recorded with an exception.
            if (m_dataBankInfo != null && m_dataBankInfo.getAlias() != null) {
                m_dataBankInfo.setException(new ContentGetFailedException(m_dataBankInfo.getAlias()));
                // Making it current and registering it lets callers find the databank and see the
                // recorded exception.
                m_currentDBInfo = m_dataBankInfo;

                m_databankInfosMap.put(m_dataBankInfo.getAlias(), m_dataBankInfo);
            }
        }

        /**
         * Records the current databank asset at its repository location, with the default usage.
         * An absolute path is one on the local PC; an absolute path in a repository, like a
         * relative one, is relative to the repository.
         */
        private void addAssetDatabank(String fileLocation) throws ContentGetFailedException {
            // fromAsset makes getDataSourceContent resolve this path through the repository named
            // in it, not through the databank folder.
            m_dataBankInfo.setDatabankFileName(fileLocation);
            m_dataBankInfo.setUseAbsolutePath(false);
            m_dataBankInfo.setFromAsset(true);

            // fill up default data
            m_dataBankInfo.setDatabankRecordIndex(1);
            m_dataBankInfo.setSelectionMode(UsageMode.DefaultSelectionMode);
            m_dataBankInfo.setLoopingMode(UsageMode.DefaultLoopingMode);
            m_dataBankInfo.setNextMode(UsageMode.DefaultNextMode);
            m_dataBankInfo.setSeedValue(0);
            m_dataBankInfo.setIterateIndependently(false);
            m_dataBankInfo.useRange(false);

            // Field names are read from the data source unless reading for the OLT.
            if (!m_fromOLT) {
                setDefaultVariableName(m_dataBankInfo);
            }
            // Fills headers and indexes for the newly added field variables.
            setVariables();

            m_currentDBInfo = m_dataBankInfo;

            // Registered under its alias, replacing any earlier databank with that alias.
            m_databankInfosMap.put(m_dataBankInfo.getAlias(), m_dataBankInfo);
        }

        private void handleAbsoluteRepository(Attributes attributes) throws ContentGetFailedException {

            // Only the repository name is XML-decoded; category and file are used as given.
            String rep = XmlEncoder.xmlDecode(attributes.getValue(REPOSITORY));
            String category = attributes.getValue(CATEGORY);
            String file = attributes.getValue(FILE);

            if (m_dataBankInfo != null) {
                String databankFileLocation = "";

                // With repository "R", category "data" and file "users.csv" the location is
                // "/R/data/users.csv"; without a category it is "/R/users.csv".
                if (category != null && category.length() != 0) {
                    databankFileLocation = "/" + rep + "/" + category + "/" + file;
                } else {
                    databankFileLocation = "/" + rep + "/" + file;
                }

                addAssetDatabank(databankFileLocation);
            } else {
                // A location outside any asset, with neither a databank nor a child script in
                // progress, is ignored.
                if (m_childScript != null) {
                    String workspace = "";
                    if (category != null && category.length() != 0) {
                        // For a script, category "tests" and file "login" give workspace
                        // "tests/login", since each script lives in a folder of its own name.
                        workspace = category + "/" + file;
                    } else {
                        workspace = file;
                    }
                    m_childScript.setRepository(rep);
                    m_childScript.setWorkspace(workspace);

                    m_childScript.setName(file);
                    m_childScript.setScriptType("jwg");

                    try {
                        // The outer path is saved before switching, and endElement restores it
                        // when this location ends, whether or not the child is loaded.
                        m_scriptPathStack.push(m_currentScriptPath);
                        m_currentScriptPath = "/" + rep + "/" + workspace;
                        // For the example above the pool key is "/R/tests/login/login.jwg".
                        RepositoryPath childScriptPath = RepositoryPaths.get(m_currentScriptPath + "/" + file + ".jwg");
                        
                        // prevent recursive loading
                        if(!m_scriptPool.contains(childScriptPath))
                        {
                            // The path is added before loading, so a cycle back to this script is
                            // skipped at the deeper level.
                            m_scriptPool.add(childScriptPath);
                            // don't read as the main script, read as script related to
                            InputStream stream = m_sm.loadThroughStream(rep, workspace, "jwg", file);
                            String prefix = file;
                            if(m_databankNamePrefix != null && m_databankNamePrefix.length() != 0)
                            {
                                // Nested prefixes join with ":", so prefix "A" and file "B" give
                                // "A:B".
                                prefix = m_databankNamePrefix + ":" + file;
                            }
                            addChildScript(m_parentScript, m_childScript);
                            try {
                                // The child is read as a versioned script, so only its assets.xml
                                // is used.
                                loadFromJwgStream(stream, m_sm, prefix, true, m_currentScriptPath, m_scriptPool, m_childScript);
                            } finally {
                                stream.close();
                            }
                        }
                    } catch (StorageException se) {
                        // Storage and read failures of a child are logged, and parsing of the
                        // parent's assets continues.
                        s_logger.error("Error reading child assets when it is an absolute repository", se);
                    } catch (IOException ioe) {
                    	s_logger.error("Error reading child assets when it is an absolute repository", ioe);
                    }
                }
            }
        }

        private void handleRelativeRepository(Attributes attributes) throws ContentGetFailedException {
            // file name is relative location
            String relativePath = XmlEncoder.xmlDecode(attributes.getValue(PATH));

            // The relative path is resolved against the current script path, which points at a
            // child script's folder while its location is read.
            RepositoryPath scriptPath = RepositoryPaths.get(m_currentScriptPath);
            RepositoryPath file = scriptPath.resolve(relativePath);
            String fileLocation = file.toString();
            // A databank asset gets the resolved location as its repository path.
            if (m_dataBankInfo != null) { // is databank ?
                addAssetDatabank(fileLocation);
            } else {
                // is script ?
                if (m_childScript != null) {

                    try {
                        // The child's jar is expected inside its folder under the same name, for
                        // example folder ".../login" holds "login.jwg".
                        String childScriptName = file.getFullScriptName();
                        RepositoryPath childScript = scriptPath.resolve(fileLocation + "/" + childScriptName + ".jwg");
                        // Saved so endElement can restore the outer path when this location ends.
                        m_scriptPathStack.push(m_currentScriptPath);
                        m_currentScriptPath = fileLocation;
                        m_childScript.setRepository(childScript.getRepository());
                        m_childScript.setWorkspace(childScript.getWorkspace());
                        m_childScript.setName(childScriptName);
                        m_childScript.setScriptType("jwg");
                        // prevent recursive loading
                        if(!m_scriptPool.contains(childScript))
                        {
                            // Marked as visited before loading so cycles stop at the next level.
                            m_scriptPool.add(childScript);
                            // Unlike the repository case, the child is linked before its stream is
                            // opened, so it stays linked even if opening fails.
                            addChildScript(m_parentScript, m_childScript);
                            InputStream stream = m_sm.getStream(childScript);
                            String prefix = childScriptName;
                            
                            if(m_databankNamePrefix != null && m_databankNamePrefix.length() != 0)
                            {
                                prefix = m_databankNamePrefix + ":" + childScriptName;
                            }
                            try {
                                // The child is read as a versioned script, and its own assets
                                // extend the same shared state.
                                loadFromJwgStream(stream, m_sm, prefix, true, m_currentScriptPath, m_scriptPool, m_childScript);
                            } finally {
                                stream.close();
                            }
                        }
                    } catch (StorageException se) {
                    	// Failures are logged and parsing of the remaining assets continues.
                    	s_logger.error("Error reading child assets when it is relative to a repository", se);
                    } catch (IOException ioe) {
                    	s_logger.error("Error reading child assets when it is relative to a repository", ioe);
                    }
                }
            }
        }

        /**
         * Called at the end of an XML element
         * 
         * @param uri
         *            The namespace of the element
         * @param localName
         *            The name of the element
         * @param qName
         *            The fully-qualified name of the element
         * 
         * @exception org.xml.sax.SAXException
         *                If the XML is invalid
         */
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // Only locations of script assets change the path, so only they pop it; a non-empty
            // stack is required before popping.
            if (localName.equalsIgnoreCase(LOCATION) && m_dataBankInfo == null && !m_scriptPathStack.isEmpty()) {
                m_currentScriptPath = m_scriptPathStack.pop();
            }
            // When end of data bank, its location is finish to read.
            if (localName.equalsIgnoreCase(ASSET)) {
                // Clearing both at the end of each asset keeps a later location or database
                // element from being applied to a finished asset.
                m_dataBankInfo = null;
                m_childScript = null;
            }
        }
    }

    /**
     * Looks up the settings manager. A helper method.
     */
    private static ISettingsManager getSettingsManager() {
        // Looks up the remote settings service through JNDI on every call; nothing is cached.
        return JndiLookup.lookupEJB( SettingsManager.JNDI_NAME, SettingsManager.OatsSettingsManagerRemote.class);
    }
}
