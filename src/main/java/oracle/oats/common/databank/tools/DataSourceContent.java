package oracle.oats.common.databank.tools;

import oracle.oats.common.databank.DatabankNotIndexedException;
import oracle.oats.common.databank.datasource.DatabankDataSourceException;

/**
 * The records of a databank's data source, a file or a database query: the field names, then
 * records numbered from 1.
 */
public interface DataSourceContent
{
	String[] getFields();

	String[] getFirstRecord() throws DatabankDataSourceException;

	String[] getRecord(int recordNumber) throws DatabankDataSourceException;

	int getRecordCount() throws DatabankNotIndexedException;

	void close();
}
