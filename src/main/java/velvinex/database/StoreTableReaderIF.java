/*
 * Reads records in sequence until nextRecord returns null, then is closed.
 */
package velvinex.database;

public interface StoreTableReaderIF {
	public StoreFieldIF[] getFields() throws StoreException;
	// null at the end of the table
	public StoreRecordIF nextRecord() throws StoreException;
	public void close() throws StoreException;
}
