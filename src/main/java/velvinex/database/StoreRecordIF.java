/*
 * DefaultStoreRecord implements this and returns its arrays uncopied.
 */
package velvinex.database;

/**
 * A record of a store table: its fields and one object a field (null for NULL).
 */
public interface StoreRecordIF {
	public Object[] getObjects();
	public StoreFieldIF[] getFields();
	public boolean isDeleted();
}
