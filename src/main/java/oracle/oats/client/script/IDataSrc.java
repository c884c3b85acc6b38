/*
 * Tags an asset's data source with its kind, file or database.
 */
package oracle.oats.client.script;

public interface IDataSrc {
	IAsset.DataSrcType getType();
}
