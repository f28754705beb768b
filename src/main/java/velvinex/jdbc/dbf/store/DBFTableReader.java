/*
 * Reads the rows of a DBF file in order through xBaseJ. The file opens read-only in the
 * constructor, and its fields are converted once. Each nextRecord call then skips deleted records
 * and returns the next live one as a DefaultStoreRecord, or null at the end.
 */
package velvinex.jdbc.dbf.store;

import org.xBaseJ.DBF;

import velvinex.database.DefaultStoreRecord;
import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.StoreTableReaderIF;

/**
 * Reads the records of a DBF file that are not deleted.
 */
public class DBFTableReader implements StoreTableReaderIF {
	private DBFTable table;
	private DBF dbf;
	private StoreFieldIF[] fields;
	private int recordNumber = 0;

	public DBFTableReader(DBFTable table) throws StoreException {
		this.table = table;
		try {
			dbf = new DBF(table.filePath, DBF.READ_ONLY);
			fields = new StoreFieldIF[dbf.getFieldCount()];
			for (int i = 0; i < fields.length; i++) {
				// xBaseJ numbers fields from 1, so field i of the array is field i + 1 of the
				// file.
				fields[i] = DBFTable.fromDBFField(dbf.getField(i + 1));
			}
		} catch (Exception e) {
			throw new StoreException(table.filePath + ": " + e.getMessage());
		}
	}

	public StoreFieldIF[] getFields() {
		return fields;
	}

	public StoreRecordIF nextRecord() throws StoreException {
		try {
			// recordNumber counts every record read, deleted or not, so the loop stops after
			// exactly getRecordCount reads.
			while (recordNumber < dbf.getRecordCount()) {
				dbf.read();
				recordNumber++;
				if (!dbf.deleted()) {
					Object[] objects = new Object[fields.length];
					for (int i = 0; i < fields.length; i++) {
						String value = dbf.getField(i + 1).get();
						// A null field value is converted as an empty string, so getJDBCObject
						// never receives null.
						objects[i] = table.getJDBCObject(fields[i], value == null ? "" : value);
					}
					return new DefaultStoreRecord(fields, objects);
				}
			}
			return null;
		} catch (Exception e) {
			throw new StoreException(table.filePath + ": " + e.getMessage());
		}
	}

	public void close() throws StoreException {
		try {
			dbf.close();
		} catch (Exception e) {
			throw new StoreException(table.filePath + ": " + e.getMessage());
		}
	}
}
