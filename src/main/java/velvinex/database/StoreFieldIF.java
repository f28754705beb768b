/*
 * Read-only view of a field; DefaultStoreField is a mutable implementation.
 */
package velvinex.database;

/**
 * A field of a store table: name, java.sql.Types type, length and decimals (-1 when not set).
 */
public interface StoreFieldIF {
	public String getName();
	public int getSQLType();
	public int getLength();
	public int getDecimalCount();
}
