/*
 * Serializable record that ties a databank variable name to a data column, given by header text
 * and index, along with an expression and a hidden flag. The column index also carries the mapping
 * state, since a negative value means the variable is unmapped, and the setters let the name,
 * header and index change after construction.
 */
package oracle.oats.client.databank;

import java.io.Serializable;

public class DatabankVariable implements Serializable
{
    static final long serialVersionUID = 1L;
   
    private String m_name;
    private String m_columnHeader;
    private int    m_columnIndex;
    private String m_expression;
    private boolean m_hidden;

    /**
     *
     * @param name String
     * @param colheader String
     * @param colIndex int
     * @param expr String
     * @param hidden boolean
     */
    public DatabankVariable(final String name, final String colheader, final int colIndex, final String expr, boolean hidden) {
        m_name = name;
        m_columnHeader = colheader;
        m_columnIndex  = colIndex;
        m_expression   = expr;
        m_hidden = hidden;
    }
    /**
     * Fields keep their defaults here, so the column index is 0 and isMapped reports true until
     * setColumnIndex is called.
     */
    public DatabankVariable() {}

        public String getName() { return m_name; }
        public void setName(final String name) { m_name = name; }
        public String getColumnHeader() { return m_columnHeader; }
        public int   getColumnIndex() { return m_columnIndex; }
        public String getExpression() { return m_expression; }
        public boolean isHidden() { return m_hidden; } 
        public void setColumnIndex(final int value) { m_columnIndex = value; }
        public void setColumnHeader(final String hdr) { m_columnHeader = hdr; }

        /**
         * Index 0 counts as mapped; for example, -1 gives false.
         */
        public  boolean isMapped() {
            if (m_columnIndex >= 0)
                return true;

                return false;
        }
    }
