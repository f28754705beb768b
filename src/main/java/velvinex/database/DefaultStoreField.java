/*
 * Mutable description of one store field. The SQL type defaults to java.sql.Types.VARCHAR, and
 * length and decimal count start at -1, meaning not set, until their setters run. The name is
 * fixed at construction.
 */
package velvinex.database;

public class DefaultStoreField implements StoreFieldIF {
	private String name;
	private int sqlType = java.sql.Types.VARCHAR;
	private int length = -1;
	private int decimalCount = -1;

	public DefaultStoreField(String name) {
		this.name = name;
	}
	public DefaultStoreField(String name, int sqlType) {
		this.name = name;
		this.sqlType = sqlType;
	}
	public String getName() {
		return name;
	}
	public int getSQLType() {
		return sqlType;
	}
	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public int getDecimalCount() {
		return decimalCount;
	}
	public void setDecimalCount(int decimalCount) {
		this.decimalCount = decimalCount;
	}
}
