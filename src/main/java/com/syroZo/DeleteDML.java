/*
 * Deletes the rows of one table for which its WHERE is true, or all rows when there is no WHERE,
 * and records how many were removed.
 */
package com.syroZo;

/**
 * DELETE FROM table [WHERE condition]
 */
class DeleteDML extends DML {
	private String tableName;
	private Condition where;

	DeleteDML(String tableName, Condition where) {
		this.tableName = tableName;
		this.where = where;
	}

	void execute(Catalog catalog) throws Exception {
		SQLTable table = findTable(catalog, tableName, where);
		int count = 0;
		// Going from the last row down keeps the indexes of rows still to visit unchanged as rows
		// are removed.
		for (int r = table.getRowCount() - 1; r >= 0; r--) {
			if (where == null || Boolean.TRUE.equals(where.evaluate(table, table.getRecord(r)))) {
				table.removeRow(r);
				count++;
			}
		}
		catalog.setRowProcessedCount(count);
	}

	public String getPrimaryTableName() {
		return tableName;
	}
}
