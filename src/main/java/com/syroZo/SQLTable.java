package com.syroZo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import velvinex.database.DefaultSQLTableAdapter;
import velvinex.database.types.MemoType;
import velvinex.utils.swap.SwapData;

/**
 * A table: its columns and its rows, kept in memory or, in swap mode (Catalog.setSwapMode), in a swap file.
 * Insert, update and delete are sent to the table's listeners.
 */
public class SQLTable {
	private Columns columns;
	private DataIF data;
	private String tableName = null;
	private Catalog tableSpace = null;
	private Vector listeners = new Vector();

	public SQLTable(Columns columns) {
		this(columns, 0);
	}
	public SQLTable(Columns columns, int rowsCount) {
		this.columns = columns;
		data = Catalog.isMemoryMode() ? (DataIF) new MemoryData(new ArrayList(rowsCount))
				: new SwapData(DefaultSQLTableAdapter.convertColumns2Fields(columns));
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
		columns.index.setTableName(tableName);
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableSpace(Catalog tableSpace) {
		this.tableSpace = tableSpace;
	}
	public Catalog getTableSpace() {
		return tableSpace;
	}
	public Columns getColumns() {
		return columns;
	}
	public DataIF getData() {
		return data;
	}

	// converts a value to the column's kind: numbers between numeric kinds, others must match
	static Object convert(Object o, Column column) throws SQLEngineException {
		if (o == null || o instanceof NullValue) {
			return NullValue.getNullValue();
		}
		switch (column.getKind()) {
		case Value.STRING:
			if (o instanceof String) {
				return o;
			}
			break;
		case Value.INT:
		case Value.LONG:
		case Value.FLOAT:
		case Value.DOUBLE:
			if (o instanceof Number) {
				Number n = (Number) o;
				return column.getKind() == Value.INT ? (Object) new Integer(n.intValue())
						: column.getKind() == Value.LONG ? (Object) new Long(n.longValue())
						: column.getKind() == Value.FLOAT ? (Object) new Float(n.floatValue()) : new Double(n.doubleValue());
			}
			break;
		case Value.DATE:
			if (o instanceof Date) {
				return new Date(((Date) o).getTime());
			}
			break;
		default:
			if (column.columnClass == null || column.columnClass.isInstance(o)) {
				return o;
			}
			if (column.columnClass == MemoType.class && o instanceof String) {
				return new MemoType((String) o);
			}
		}
		throw new SQLEngineException("Wrong value for " + column.getFullName() + ": " + o);
	}

	public void insert(Columns cols, Object[] values) throws Exception {
		if (cols.size() != values.length) {
			throw new SQLEngineException("Expected " + cols.size() + " values");
		}
		ArrayList row = new ArrayList();
		for (int i = 0; i < columns.size(); i++) {
			row.add(NullValue.getNullValue());
		}
		for (int i = 0; i < cols.size(); i++) {
			int pos = columns.getColumnPos(cols.get(i));
			if (pos < 0) {
				throw new SQLEngineException("Unknown column " + cols.get(i).getFullName());
			}
			row.set(pos, convert(values[i], columns.get(pos)));
		}
		data.add(row);
		fire(new RecordEvent(RecordEvent.INSERTED, new Record(columns, row), null));
	}
	public int insert(Columns cols, Vector values) throws Exception {
		Object[] objects = new Object[values.size()];
		Record none = new Record(new Columns(), new Object[0]);
		for (int i = 0; i < objects.length; i++) {
			objects[i] = ((Expression) values.get(i)).exec(this, none).getObject();
		}
		insert(cols, objects);
		return 1;
	}
	public void insert(Object[] values) throws Exception {
		insert(columns, values);
	}

	public void addRecord(Record record) {
		data.add(record.getArrayListRow());
	}
	public Record getRecord(int index) {
		return new Record(columns, data.get(index));
	}
	// in memory the row is changed in place, as the hash indexes share it
	public void setRecord(int index, Record record) throws Exception {
		Record oldRec = getRecord(index).cloneByValues();
		ArrayList row = data.get(index), values = new ArrayList(record.getArrayListRow());
		if (data.isMemoryOnly()) {
			row.clear();
			row.addAll(values);
		} else {
			row = values;
			data.set(index, row);
		}
		fire(new RecordEvent(RecordEvent.UPDATED, new Record(columns, row), oldRec));
	}
	public void removeRow(int index) throws Exception {
		Record record = getRecord(index);
		data.remove(index);
		data.pack();
		fire(new RecordEvent(RecordEvent.DELETED, record, null));
	}
	public int getRowCount() {
		return data.size();
	}

	public void beforeFirst() {
		data.beforeFirst();
	}
	public boolean hasNext() {
		return data.hasNext();
	}
	public Record next() {
		return new Record(columns, data.next());
	}

	public void sort(SortItems sortBy) throws Exception {
		OrderComparator comparator = new OrderComparator(this, sortBy);
		data = data.sort(comparator);
		if (comparator.errorMessage != null) {
			throw new SQLEngineException(comparator.errorMessage);
		}
	}
	public SQLTable distinct() throws Exception {
		SQLTable result = new SQLTable(columns);
		Hashtable seen = new Hashtable();
		beforeFirst();
		while (hasNext()) {
			Record record = next();
			StringBuffer key = new StringBuffer();
			for (int i = 0; i < columns.size(); i++) {
				key.append(record.getValue(i).toString2()).append('\u0000');
			}
			if (seen.put(key.toString(), "") == null) {
				result.addRecord(record);
			}
		}
		return result;
	}
	public void appendRows(SQLTable table) {
		table.beforeFirst();
		while (table.hasNext()) {
			addRecord(table.next());
		}
	}
	public void copyFrom(Columns cols, SQLTable table) throws Exception {
		int[] pos = new int[cols.size()];
		for (int i = 0; i < pos.length; i++) {
			pos[i] = table.getColumns().getColumnPos(cols.get(i));
		}
		table.beforeFirst();
		while (table.hasNext()) {
			Record record = table.next();
			ArrayList row = new ArrayList();
			for (int i = 0; i < pos.length; i++) {
				row.add(record.getObject(pos[i]));
			}
			data.add(row);
		}
	}
	public void clear() {
		data.clear();
	}

	public void addSQLTableListener(SQLTableListener listener) {
		listeners.add(listener);
	}
	public void removeSQLTableListener(SQLTableListener listener) {
		listeners.remove(listener);
	}
	private void fire(RecordEvent event) throws Exception {
		for (int i = 0; i < listeners.size(); i++) {
			((SQLTableListener) listeners.get(i)).recordChanged(event);
		}
	}
}
