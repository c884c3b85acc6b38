package oracle.oats.client.script;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.oats.client.databank.DataBankInfo;
import oracle.oats.utilities.XmlEncoder;
import oracle.oats.xml.XMLSerializer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class can load DataBankInfos from an InputStream object or from
 * a String object. The XML has to be of the same format as the script.xml
 * file and only the vars elements below the script element are taken into
 * account. Decoded strings are not further processed.
 */
public class LegacyDBInfoReader {
    
    /**
     * Root XML tag
     */
    private static final String SCRIPT_TAG  = "script"; //$NON-NLS-1$
    
    /**
     * Vars child XML tag
     */
    private static final String VARS_TAG    = "vars"; //$NON-NLS-1$
    
    /**
     * file name attribute
     */
    private static final String FILE_NAME_ATTR      = "filename"; //$NON-NLS-1$
    /**
     * record index attribute
     */
    private static final String RECORD_INDEX_ATTR   = "recno"; //$NON-NLS-1$
    /**
     * databank alias attribute
     */
    private static final String DATABANK_ALIAS      = "alias"; //$NON-NLS-1$
    /**
     * use absolute path attribute
     */
    private static final String USE_ABSOLUTE_PATH_ATTR = "useAbsolutePath"; //$NON-NLS-1$

    /**
     * Stays null with the no-argument constructor and is passed as is to every DataBankInfo.
     */
    private String m_repositoryPath = null;
    /**
     * Keyed by alias, so each alias maps to one entry across all loads into this reader.
     */
    private Map<String, DataBankInfo> m_databankInfosMap = new HashMap<String, DataBankInfo>();

    /**
     * The function constructs the object.
     *
     * @param repository The repository path to use when setting up the
     *                   databank infos.
     */
    public LegacyDBInfoReader (String repository) {
        m_repositoryPath = repository;
    }
    
    /**
     * The function constructs the object.
     */
    public LegacyDBInfoReader () {
    }
    
    /**
     * Returns ArrayList of DataBankInfos loaded from the legacy format
     * 
     * @return ArrayList of DataBankInfos
     */
    public ArrayList<DataBankInfo> getDatabankInfos () {
        // Returns a fresh list whose order follows HashMap iteration, not document order.
        return new ArrayList<DataBankInfo>(m_databankInfosMap.values()) ;
    }

    /**
     * Loads the script file from an input stream.
     * 
     * @param stream The input stream.
     * 
     * @throws IOException in case of problems.
     */
    public void loadFromStream(InputStream stream) throws IOException {
        // Repeated loads add to the same map, and an alias already loaded keeps its first entry.
        XMLSerializer xmlHandler = new XMLSerializer();

        try {
            Document doc = xmlHandler.loadDocument(stream);
            createDBInfos(doc);
        } catch (SAXException e) {
            // Only the parser message is kept; the SAXException itself is not attached as cause.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Loads the script file from a xml string. Does nothing for a null or
     * empty string.
     *
     * @param xmlString The XML string.
     *
     * @throws IOException in case of problems.
     */
    public void loadFromXMLString(String xmlString) throws IOException {
        if (null == xmlString || xmlString.length() == 0) {
            return;
        }
        
        XMLSerializer xmlHandler = new XMLSerializer();
 
        try {
            Document doc = xmlHandler.loadDocumentFromXmlString(xmlString);
            createDBInfos(doc);
        } catch (SAXException e) {
            throw new IOException(e.getMessage());
        }
    }
    
    /*
     * This method reads the xml doc root document and creates DatabankInfo
     * instances.
     * 
     * @param doc root document
     */
    private void createDBInfos(Document doc) {
        // Only the first script element is used. A document without one adds nothing.
        NodeList nodes = doc.getElementsByTagName(SCRIPT_TAG);

        if (nodes.getLength() < 1) {
            return;
        }

        Element rootEl = (Element) nodes.item(0);
        // getElementsByTagName searches all descendants, so vars nested deeper under script are
        // read too.
        nodes = rootEl.getElementsByTagName(VARS_TAG);
        int size = nodes.getLength();

        
        for (int i = 0; i < size; i++) {
            Element varsEl = (Element) nodes.item(i);
            String file = varsEl.getAttribute(FILE_NAME_ATTR);

            // DOM getAttribute gives an empty string for a missing attribute, so vars without a
            // filename are skipped.
            if (null == file || file.length() == 0) {
                continue;
            }

            DataBankInfo dbInfo = new DataBankInfo();
            // The decoded name feeds both the file name and the default alias.
            file = XmlEncoder.xmlDecode(file);
            dbInfo.setDatabankFileName(file);
            dbInfo.setUseAbsolutePath(false);
            dbInfo.setRepositoryPath(m_repositoryPath);
            dbInfo.setIterateIndependently(false);

            //get the alias, falling back to the file name without extension
            String alias = varsEl.getAttribute(DATABANK_ALIAS);
            if (null == alias || alias.length() == 0) {
                // For example, "data/customers.csv" gives the alias "customers".
                alias = getDefaultAlias(file);
            } else {
                alias = XmlEncoder.xmlDecode(alias);    
            }
            
            dbInfo.setAlias(alias);
            
            // Record indexes start at 1. A missing, zero, negative or non-numeric recno gives 1;
            // for example "-3" and "abc" both give 1.
            int recordIndex = 1;    

            String recIndex = varsEl.getAttribute(RECORD_INDEX_ATTR);
            if (recIndex != null && recIndex.length() != 0) {
                try {
                    recordIndex = Integer.parseInt(recIndex);
                    //non-positive record indexes fall back to the first record
                    if (recordIndex <= 0) {
                        recordIndex = 1;
                    }
                } catch (Exception e) {
                    // unparsable index: keep the default
                }
            }

            dbInfo.setDatabankRecordIndex(recordIndex);
            
           // Only "true" in any case, ignoring surrounding whitespace, turns the flag on. Anything
           // else keeps the false set above.
           String useAbsPath = varsEl.getAttribute(USE_ABSOLUTE_PATH_ATTR);
           if (null != useAbsPath && useAbsPath.length() != 0 &&
                   useAbsPath.trim().equalsIgnoreCase(Boolean.toString(true))) {
               dbInfo.setUseAbsolutePath(true);
           }
            
            //add infos according to the alias, the first one wins
           if (null == m_databankInfosMap.get(alias)) {
               m_databankInfosMap.put(alias, dbInfo);
           }
          
        }
    }
    
    /**
     * Computes the defaultAlias using a file path. 
     * @param value File path.
     * 
     * @return The default alias.
     */
    private static String getDefaultAlias(String value) {
        // Only the last path segment counts, and only its final extension is cut. For example,
        // "a.b.txt" gives "a.b", "data" stays "data", and ".hidden" gives "".
        File path = new File(value);
        String file = path.getName();
        
        //
        // Strip any file extension to provide default alias
        //
        int iPos = file.lastIndexOf("."); //$NON-NLS-1$
        if (iPos != -1) {
            file = file.substring(0, iPos);
        }
        
        return file;
    }

}
