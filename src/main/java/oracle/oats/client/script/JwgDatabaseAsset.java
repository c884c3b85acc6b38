/*
 * Represents an asset whose data comes from a database query instead of a file. It holds the query
 * info, an alias, optional attributes and transient attributes that exist only at run time. Built
 * without an attribute map, it records recno as 0. Equality and hashing ignore alias case and skip
 * the transient attributes, and the type stays UNDEFINED unless the four-argument constructor sets
 * it.
 */
package oracle.oats.client.script;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.oats.common.databank.datasource.database.QueryInfo;

public class JwgDatabaseAsset implements IAsset {

	protected QueryInfo m_queryInfo;

	protected String m_alias;

	protected Map<String, String> m_optAttributes = new HashMap<String, String>();

	private Map<String, String> m_transientAttributes = new HashMap<String, String>();

	protected Type m_type = IAsset.Type.UNDEFINED;

	public JwgDatabaseAsset(String alias, QueryInfo queryInfo) {
		this(alias, queryInfo, null);
	}

	/**
	 * The asserts run only when assertions are enabled. A supplied map is copied into this asset's
	 * own map, and in that case no default recno is added.
	 */
	public JwgDatabaseAsset(String alias, QueryInfo queryInfo, Map<String, String> optAttribs) {
		assert (queryInfo != null);
		m_queryInfo = queryInfo;

		assert (alias != null);
		m_alias = alias;

		if (optAttribs != null) {
			m_optAttributes.putAll(optAttribs);
		} else {
			setDefaultRecNo();
		}
	}

	public JwgDatabaseAsset(String alias, QueryInfo queryInfo, Map<String, String> optAttribs, IAsset.Type type) {
		this(alias, queryInfo, optAttribs);
		m_type = type;
	}

	@Override
	public JwgDatabaseAsset clone() {
		// The copy gets a cloned query and a fresh attribute map filled from this one, but
		// transient attributes are not carried over.
		JwgDatabaseAsset asset = new JwgDatabaseAsset(m_alias, m_queryInfo.clone(), m_optAttributes, m_type);
		return asset;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof JwgDatabaseAsset)) {
			return false;
		}

		// The alias is compared ignoring case, which matches the lower-cased alias used in
		// hashCode.
		JwgDatabaseAsset another = (JwgDatabaseAsset) obj;

		// check alias
		if (!(m_alias.equalsIgnoreCase(another.m_alias))) {
			return false;
		}

		// query info
		if (!(m_queryInfo.equals(another.m_queryInfo))) {
			return false;
		}

		// optional attributes
		String thisOptAttribs[] = getOptionalAttributes();
		String anotherOptAttribs[] = another.getOptionalAttributes();
		// Attributes are compared as flattened key/value arrays in iteration order, so equal maps
		// compare equal only when their entries iterate in the same order.
		if (thisOptAttribs.length != anotherOptAttribs.length) {
			return false;
		}

		// we are asserting that optional attribs are listed in same order
		for (int i = 0; i < thisOptAttribs.length; i++) {
			if (thisOptAttribs[i] == null) {
				if (anotherOptAttribs[i] != null) {
					return false;
				}
			} else if (!thisOptAttribs[i].equals(anotherOptAttribs[i])) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_alias.toLowerCase(Locale.ROOT), m_queryInfo, m_optAttributes);
	}

	@Override
	public String getAlias() {
		return m_alias;
	}

	public void setAlias(String alias) {
		m_alias = alias;
	}

	public QueryInfo getQueryInfo() {
		return m_queryInfo;
	}

	@Override
	public IDataSrc getDataSrc() {
		// Each call builds a new view whose getQueryInfo delegates back to this asset.
		IDatabaseDataSrc ret = new IDatabaseDataSrc() {
			@Override
			public QueryInfo getQueryInfo() {
				return JwgDatabaseAsset.this.getQueryInfo();
			}

			@Override
			public IAsset.DataSrcType getType() {
				return IAsset.DataSrcType.DATABASE;
			}
		};
		return ret;
	}

	@Override
	public String getOptionalAttribute(String attrName) {
		// A missing attribute yields an empty string instead of null, unlike
		// getTransientAttribute.
		String val = m_optAttributes.get(attrName);
		if (val == null) {
			val = "";
		}
		return val;
	}

	@Override
	public String[] getOptionalAttributes() {
		int size = m_optAttributes.size();
		// Keys and values are interleaved, so a map holding only recno=0 yields {"recno", "0"},
		// and the length is twice the entry count.
		String[] ret = new String[2 * size];

		Set<Map.Entry<String, String>> entrySet = m_optAttributes.entrySet();
		int i = 0;
		for (Map.Entry<String, String> entry : entrySet) {
			ret[i] = entry.getKey();
			i++;
			ret[i] = entry.getValue();
			i++;
		}

		return ret;
	}

	@Override
	public void setOptionalAttribute(String attrName, String attrValue) {
		m_optAttributes.put(attrName, attrValue);
	}

	@Override
	public String getTransientAttribute(String attrName) {
		return m_transientAttributes.get(attrName);
	}

	@Override
	public void setTransientAttribute(String attrName, String attrValue) {
		m_transientAttributes.put(attrName, attrValue);
	}

	@Override
	public Type getType() {
		return m_type;
	}

	public void setDefaultRecNo() {
		setOptionalAttribute("recno", "0");
	}
}
