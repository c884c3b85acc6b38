package oracle.oats.client.script;

import oracle.oats.common.databank.datasource.database.QueryInfo;

/**
 * Database data source used by asset
 */
public interface IDatabaseDataSrc extends IDataSrc {
	/**
	 * JwgDatabaseAsset's view answers this live from the asset, with type DATABASE.
	 */
	QueryInfo getQueryInfo();
}
