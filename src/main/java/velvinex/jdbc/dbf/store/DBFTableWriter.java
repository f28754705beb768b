/*
 * Writes rows into a DBF file through xBaseJ. The constructor either creates the file with the
 * given fields or opens an existing one, and in both cases it reads the field list back from the
 * file. insertRecords then converts each object with putDBFObject and writes one record per row,
 * and close must follow so the file is closed.
 */
package velvinex.jdbc.dbf.store;

import org.xBaseJ.DBF;
import org.xBaseJ.fields.Field;

import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.StoreTableWriterIF;

/**
 * Writes records to a DBF file: a new file of the given fields, or, with no fields, the end of the file.
 */
public class DBFTableWriter implements StoreTableWriterIF {
	private DBFTable table;
	private DBF dbf;
	private StoreFieldIF[] fields;

	public DBFTableWriter(DBFTable table, StoreFieldIF[] fields) throws StoreException {
		this.table = table;
		try {
			if (fields != null) {
				// The true flag makes xBaseJ create the file anew. The fields are added to it
				// before any record is written.
				dbf = new DBF(table.filePath, true);
				Field[] dbfFields = new Field[fields.length];
				for (int i = 0; i < fields.length; i++) {
					dbfFields[i] = DBFTable.toDBFField(fields[i]);
				}
				dbf.addField(dbfFields);
			} else {
				// Opens the existing file and keeps the fields it already has.
				dbf = new DBF(table.filePath);
			}
			// the fields as the file keeps them, with their lengths and decimals
			this.fields = new StoreFieldIF[dbf.getFieldCount()];
			for (int i = 0; i < this.fields.length; i++) {
				this.fields[i] = DBFTable.fromDBFField(dbf.getField(i + 1));
			}
		} catch (Exception e) {
			throw new StoreException(table.filePath + ": " + e.getMessage());
		}
	}

	public void insertRecords(StoreRecordIF[] records) throws StoreException {
		try {
			for (int r = 0; r < records.length; r++) {
				// The objects must be in the file's field order, with at least as many as there
				// are fields.
				Object[] objects = records[r].getObjects();
				for (int i = 0; i < fields.length; i++) {
					table.putDBFObject(fields[i], dbf.getField(i + 1), objects[i]);
				}
				// Writes one record once all of its fields have been set.
				dbf.write();
			}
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
