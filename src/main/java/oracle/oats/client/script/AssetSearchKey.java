/*
 * Pairs an alias with an asset type as a lookup key. Equality compares the alias case-sensitively
 * and the type exactly, and hashCode adds 31 times the type ordinal to the alias hash, so both
 * fields must be non-null.
 */
package oracle.oats.client.script;

public class AssetSearchKey {

	String m_alias;

	IAsset.Type m_type;

	public AssetSearchKey(String alias, IAsset.Type type) {
		m_alias = alias;
		m_type = type;
	}

	public String getAlias() {
		return m_alias;
	}

	public IAsset.Type getType() {
		return m_type;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !(obj instanceof AssetSearchKey)) {
			return false;
		}

		AssetSearchKey another = (AssetSearchKey) obj;

		if (m_alias.equals(another.m_alias) && m_type.equals(another.m_type)) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return (m_alias.hashCode() + 31 * m_type.ordinal());
	}
}
