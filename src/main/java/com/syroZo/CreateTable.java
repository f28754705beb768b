/*
 * Builds and registers an empty table from a parsed CREATE TABLE, turning each column's type and
 * size into a store field that is then converted to a Column.
 */
package com.syroZo;

import java.util.Vector;

import velvinex.database.DefaultSQLTableAdapter;
import velvinex.database.DefaultStoreField;

/**
 * CREATE TABLE name (column type [(length [, decimals])], ...)
 */
class CreateTable extends DML {
	private String tableName;
	private Vector typedNames;
	private Vector sizes;

	// typedNames: TypedName(SQL type, column name); sizes: IntPair(length, decimals)
	CreateTable(String tableName, Vector typedNames, Vector sizes) {
		this.tableName = tableName;
		this.typedNames = typedNames;
		this.sizes = sizes;
	}

	void execute(Catalog catalog) throws Exception {
		if (catalog.getTable(tableName) != null) {
			throw new SQLEngineException("Table " + tableName + " exists");
		}
		Columns columns = new Columns();
		for (int i = 0; i < typedNames.size(); i++) {
			TypedName typedName = (TypedName) typedNames.get(i);
			IntPair size = (IntPair) sizes.get(i);
			DefaultStoreField field = new DefaultStoreField(typedName.getName(), typedName.getIndex());
			field.setLength(size.first);
			field.setDecimalCount(size.second);
			columns.add(DefaultSQLTableAdapter.convertField2Column(field));
		}
		catalog.registerTable(new SQLTable(columns), tableName);
		// A new table holds no rows, so the processed count is zero.
		catalog.setRowProcessedCount(0);
	}

	public String getPrimaryTableName() {
		return tableName;
	}
}
