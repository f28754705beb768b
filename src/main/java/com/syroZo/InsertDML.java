/*
 * Runs an INSERT against a catalog. It looks up the target table by name and inserts the values
 * either into the listed columns or, without a list, into all of the table's columns in their
 * declared order. The row count returned by the insert is then stored on the catalog.
 */
package com.syroZo;

import java.util.Vector;

public class InsertDML extends DML {
	Columns columns = null;
	Vector values = null;
	String tableName = null;
	public InsertDML(Columns columns, Vector values, String tableName) {
		this.columns = columns;
		this.values = values;
		this.tableName = tableName;
	}
	
	/**
	 * With no column list, columns stays null and execute uses every column of the table.
	 */
	public InsertDML(Vector values, String tableName) {
		this.values = values;
		this.tableName = tableName;
	}

	void execute(Catalog catalog) throws Exception {
		SQLTable table = catalog.getTable(this.tableName);
		if (table == null) {
			// An unknown table name fails before any row is touched.
			throw new SQLEngineException(msg[1] + tableName + msg[0]);
		}
		int rowCount = 0;
		if (this.columns != null) {
			rowCount = table.insert(this.columns, this.values);
		} else {
			rowCount = table.insert(table.getColumns(), this.values);
		}
		catalog.setRowProcessedCount(rowCount);
	}

	public String getPrimaryTableName() {
		return this.tableName;
	}

	public Vector getFuncs() {
		// The values Vector is returned as is, not copied.
		return this.values;
	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 58;
				break;
			case 1:
				key = 80;
				break;
			case 2:
				key = 96;
				break;
			case 3:
				key = 109;
				break;
			default:
				key = 44;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	private static String[] msg = { decode(""), decode("") };
}
