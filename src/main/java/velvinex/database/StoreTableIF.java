/*
 * Each file operation reports failure as a StoreException. Readers and writers are separate
 * objects, and each has its own close.
 */
package velvinex.database;

import java.util.Properties;

/**
 * A table of a store (a file): read, written, created.
 */
public interface StoreTableIF {
	public StoreTableReaderIF getReader() throws StoreException;
	// fields given: a new table with them; null: append to the table
	public StoreTableWriterIF getWriter(StoreFieldIF[] fields) throws StoreException;
	public void create(StoreFieldIF[] fields) throws StoreException;
	public String getName();
	public boolean isReadOnly();
	public boolean supportsUpdate();
	public Properties getTableProperties();
}
