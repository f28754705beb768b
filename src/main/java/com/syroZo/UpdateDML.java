/*
 * Runs an UPDATE by resolving every assigned column first, then rewriting each row whose WHERE is
 * TRUE through SQLTable.setRecord, which notifies listeners; the count of changed rows goes to the
 * catalog.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Vector;

/**
 * UPDATE table SET column = expression, ... [WHERE condition]
 */
class UpdateDML extends DML {
	private String tableName;
	private Vector assignments;
	private Condition where;

	// assignments: ColumnExprPair
	UpdateDML(String tableName, Vector assignments, Condition where) {
		this.tableName = tableName;
		this.assignments = assignments;
		this.where = where;
	}

	void execute(Catalog catalog) throws Exception {
		SQLTable table = findTable(catalog, tableName, where);
		Columns columns = table.getColumns();
		// Resolving up front means an unknown column throws before any row changes.
		int[] pos = new int[assignments.size()];
		for (int i = 0; i < pos.length; i++) {
			Column column = ((ColumnExprPair) assignments.get(i)).getColumn();
			pos[i] = columns.getColumnPos(column);
			if (pos[i] < 0) {
				throw new SQLEngineException("Unknown column " + column.getFullName());
			}
		}
		int count = 0;
		for (int r = 0; r < table.getRowCount(); r++) {
			Record record = table.getRecord(r);
			// Only Boolean.TRUE updates; FALSE or a null (unknown) result leaves the row.
			if (where == null || Boolean.TRUE.equals(where.evaluate(table, record))) {
				ArrayList row = new ArrayList(record.getArrayListRow());
				for (int i = 0; i < pos.length; i++) {
					// Every expression sees the unchanged record, so in SET a = a + 1, b = a the
					// column b gets the old a.
					Value v = ((ColumnExprPair) assignments.get(i)).getExpr().exec(table, record);
					row.set(pos[i], SQLTable.convert(v.getObject(), columns.get(pos[i])));
				}
				table.setRecord(r, new Record(columns, row));
				count++;
			}
		}
		catalog.setRowProcessedCount(count);
	}

	public String getPrimaryTableName() {
		return tableName;
	}
}
