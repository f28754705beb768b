/*
 * Holds columns in order and finds them by position or by Column equality, passing every call to a
 * ColumnIndex built with a reference back to this object.
 */
package com.syroZo;

/**
 * The columns of a table or a record, found by name.
 */
public class Columns {
	ColumnIndex index = new ColumnIndex(this);

	public Columns() {
	}
	public void add(Column column) throws SQLEngineException {
		index.addColumn(column, true);
	}
	public Column get(int i) {
		return index.getColumn(i);
	}
	public Column get(Column column) throws SQLEngineException {
		return index.findColumn(column);
	}
	public int getColumnPos(Column column) throws SQLEngineException {
		return index.findColumnIndex(column);
	}
	public int size() {
		return index.size();
	}
}
