/*
 * Pairs one stored row list with the table's columns so values can be read by position or by
 * column. Null slots hold the NullValue marker, and getValue turns them into a null Value typed by
 * that column's kind rather than the default kind.
 */
package com.syroZo;

import java.util.ArrayList;

/**
 * One row of a table with its columns; a null is held as NullValue.
 */
public class Record {
	private Columns columns;
	/**
	 * Not copied by the ArrayList constructor or by getArrayListRow, so changes made through
	 * either reach the same list.
	 */
	private ArrayList row;

	public Record(Columns columns, ArrayList row) {
		this.columns = columns;
		this.row = row;
	}
	public Record(Columns columns, Object[] objects) {
		this.columns = columns;
		row = new ArrayList();
		for (int i = 0; i < objects.length; i++) {
			row.add(objects[i] == null ? NullValue.getNullValue() : objects[i]);
		}
	}

	public Value getValue(int i) {
		Object o = row.get(i);
		if (o instanceof NullValue) {
			return Value.createNullValue(columns.get(i).getKind());
		}
		return Value.valueOf(o);
	}
	public Object getObject(int i) {
		return row.get(i);
	}
	public Value getColumnValue(Column column) throws SQLEngineException {
		int pos = columns.getColumnPos(column);
		// A column not in this record gives null instead of an exception.
		return pos < 0 ? null : getValue(pos);
	}
	public Column getColumn(int i) {
		return columns.get(i);
	}
	public Columns getRecordColumns() {
		return columns;
	}
	public Object[] getRecordObjects() {
		return row.toArray();
	}
	public ArrayList getArrayListRow() {
		return row;
	}
	public boolean matches(Record record) {
		// Compares the row lists element by element with equals; the columns are not compared.
		return row.equals(record.row);
	}
	public Record cloneByValues() {
		// A new list with the same element objects, so later changes to either list leave the
		// other unchanged.
		return new Record(columns, new ArrayList(row));
	}
}
