/*
 * Holds a record's fields and values as given, without copying the arrays. The id starts at -1,
 * and the record counts as not deleted until setDeleted(true) is called.
 */
package velvinex.database;

public class DefaultStoreRecord implements StoreRecordIF {
	private StoreFieldIF[] fields;
	private Object[] objects;
	private int id = -1;
	private boolean deleted = false;

	public DefaultStoreRecord(StoreFieldIF[] fields, Object[] objects) {
		this.fields = fields;
		this.objects = objects;
	}
	public Object[] getObjects() {
		return objects;
	}
	public StoreFieldIF[] getFields() {
		return fields;
	}
	public void setID(int id) {
		this.id = id;
	}
	public boolean isDeleted() {
		return deleted;
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
