/*
 * Writes batches of records to a table until closed.
 */
package velvinex.database;

public interface StoreTableWriterIF {
	public void insertRecords(StoreRecordIF[] records) throws StoreException;
	public void close() throws StoreException;
}
