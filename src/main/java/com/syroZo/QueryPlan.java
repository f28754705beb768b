package com.syroZo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * SELECT [DISTINCT] items FROM tables and joins [WHERE condition] [GROUP BY columns]
 */
class QueryPlan extends SQL {
	boolean distinct = false;
	Vector items = new Vector();
	Vector from = new Vector();
	Condition where = null;
	Vector groupBy = new Vector();
	private Set tableNames;

	// tableNames: every table the statement names
	QueryPlan(Set tableNames) {
		this.tableNames = tableNames;
	}

	public Set getUsedTableNames() {
		return new HashSet(tableNames);
	}

	static void checkColumns(Columns columns, Vector refs) throws Exception {
		for (int i = 0; i < refs.size(); i++) {
			Object ref = refs.get(i);
			Column column = ref instanceof ColumnRef2 ? ((ColumnRef2) ref).column : (Column) ref;
			if (columns.get(column) == null) {
				throw new SQLEngineException("Unknown column " + column.getFullName());
			}
		}
	}

	SQLTable execute(Catalog catalog) throws Exception {
		SQLTable source = null;
		for (int i = 0; i < from.size(); i++) {
			FunctionCall item = (FunctionCall) from.get(i);
			SQLTable table = load(catalog, item);
			source = source == null ? table : join(source, table, item.parent);
		}
		Columns columns = source.getColumns();
		boolean aggregate = false;
		for (int i = 0; i < items.size(); i++) {
			Expression item = (Expression) items.get(i);
			checkColumns(columns, item.collectValues(Expression.COLLECT_COLUMNS));
			aggregate |= item.collectValues(Expression.COLLECT_AGGREGATES).size() > 0;
		}
		checkColumns(columns, groupBy);
		if (where != null) {
			checkColumns(columns, where.collectValues(Expression.COLLECT_COLUMNS));
			where.reset();
		}
		// each row of the WHERE projected, or kept in its group; a group's table is made when its turn comes
		Vector rows = new Vector(), groups = new Vector();
		Hashtable keyed = new Hashtable();
		source.beforeFirst();
		while (source.hasNext()) {
			Record record = source.next();
			if (where != null && !Boolean.TRUE.equals(where.evaluate(source, record))) {
				continue;
			}
			if (!aggregate && groupBy.size() == 0) {
				rows.add(project(source, record));
				continue;
			}
			StringBuffer key = new StringBuffer();
			for (int i = 0; i < groupBy.size(); i++) {
				key.append(record.getColumnValue((Column) groupBy.get(i)).toString2()).append('\u0000');
			}
			Vector group = (Vector) keyed.get(key.toString());
			if (group == null) {
				group = new Vector();
				keyed.put(key.toString(), group);
				groups.add(group);
			}
			group.add(record);
		}
		if (aggregate && groupBy.size() == 0 && groups.size() == 0) {
			groups.add(new Vector());
		}
		for (int g = 0; g < groups.size(); g++) {
			SQLTable group = new SQLTable(columns);
			for (int r = 0; r < ((Vector) groups.get(g)).size(); r++) {
				group.addRecord((Record) ((Vector) groups.get(g)).get(r));
			}
			Expression.resetAllFunc(items);
			Vector row = null;
			group.beforeFirst();
			while (group.hasNext()) {
				row = project(group, group.next());
			}
			rows.add(row != null ? row : emptyGroup(group));
			group.clear();
		}
		source.clear();

		Columns resultColumns = new Columns();
		for (int i = 0; i < items.size(); i++) {
			Expression item = (Expression) items.get(i);
			if (item instanceof ColumnsByTemplate) {
				String template = ((ColumnsByTemplate) item).template;
				int count = resultColumns.size();
				for (int c = 0; c < columns.size(); c++) {
					if (columns.get(c).correspondsTemplate(template, "")) {
						resultColumns.index.addColumn((Column) columns.get(c).clone(), false);
					}
				}
				if (resultColumns.size() == count) {
					throw new SQLEngineException("No columns for " + template + ".*");
				}
				continue;
			}
			Column column;
			if (item instanceof ColumnRef2) {
				column = (Column) columns.get(((ColumnRef2) item).column).clone();
				if (!column.getName().equals(item.getAlias().toUpperCase())) {
					column.name = item.getAlias().toUpperCase();
					column.tableName = null;
				}
			} else {
				column = new Column(item.getAlias());
				column.kind = -1;
			}
			resultColumns.index.addColumn(column, false);
		}
		// the kind of a computed column is the type of its values
		for (int i = 0; i < resultColumns.size(); i++) {
			Column column = resultColumns.get(i);
			for (int r = 0; column.kind < 0 && r < rows.size(); r++) {
				Value v = (Value) ((Vector) rows.get(r)).get(i);
				if (!v.isNull() || r == rows.size() - 1) {
					column.kind = v.getType();
					column.columnClass = v.isNull() ? null : v.getObject().getClass();
				}
			}
			column.kind = Math.max(column.kind, Value.STRING);
		}
		SQLTable result = new SQLTable(resultColumns);
		for (int r = 0; r < rows.size(); r++) {
			Vector row = (Vector) rows.get(r);
			ArrayList objects = new ArrayList();
			for (int i = 0; i < row.size(); i++) {
				Value v = (Value) row.get(i);
				objects.add(v.isNull() ? NullValue.getNullValue() : v.getObject());
			}
			result.addRecord(new Record(resultColumns, objects));
		}
		return distinct ? result.distinct() : result;
	}

	// the values of the select items for one record
	private Vector project(SQLTable table, Record record) throws Exception {
		Vector values = new Vector();
		for (int i = 0; i < items.size(); i++) {
			Expression item = (Expression) items.get(i);
			Value v = item.exec(table, record);
			if (item instanceof ColumnsByTemplate) {
				values.addAll(((ColumnsByTemplate) item).matchedValues);
			} else {
				values.add(v);
			}
		}
		return values;
	}

	// aggregates of no rows: counts are zero, the others NULL
	private Vector emptyGroup(SQLTable group) throws Exception {
		Vector values = new Vector();
		for (int i = 0; i < items.size(); i++) {
			Expression item = (Expression) items.get(i);
			if (item instanceof CountExpr) {
				values.add(((CountExpr) item).zeroValue(group, null));
			} else if (item instanceof RowCount) {
				values.add(item.exec(group, null));
			} else {
				values.add(Value.createNullValue(-1));
			}
		}
		return values;
	}

	// a FROM item, its columns named after its alias
	private SQLTable load(Catalog catalog, FunctionCall item) throws Exception {
		SQLTable table;
		String label = item.alias;
		if (item.hasSubquery()) {
			table = item.getSubquery().getSubquerySQL().execute(catalog);
		} else {
			table = catalog.getTable(item.name);
			if (table == null) {
				throw new SQLEngineException("Unknown table " + item.name);
			}
			label = label == null ? item.name : label;
		}
		Columns columns = new Columns();
		for (int i = 0; i < table.getColumns().size(); i++) {
			Column column = (Column) table.getColumns().get(i).clone();
			if (label != null) {
				column.setTableName(label);
			}
			columns.index.addColumn(column, false);
		}
		SQLTable result = new SQLTable(columns);
		result.setTableSpace(catalog);
		SQLTable rows = from.size() == 1 && !item.hasSubquery() ? lookup(catalog, table) : table;
		rows.beforeFirst();
		while (rows.hasNext()) {
			result.addRecord(new Record(columns, rows.next().getArrayListRow()));
		}
		return result;
	}

	// the rows of the hash index whose every column the WHERE sets equal to a value, else the table
	private SQLTable lookup(Catalog catalog, SQLTable table) throws Exception {
		Vector equalities = new Vector();
		collectEqualities(where, equalities);
		Enumeration indexes = catalog.getHashIndexes();
		while (indexes.hasMoreElements()) {
			HashIndex index = (HashIndex) indexes.nextElement();
			if (!table.getTableName().equalsIgnoreCase(index.getTableName())) {
				continue;
			}
			Columns indexColumns = index.getColumns();
			Vector key = new Vector();
			for (int i = 0; i < indexColumns.size(); i++) {
				Column column = table.getColumns().get(indexColumns.get(i));
				for (int e = 0; e < equalities.size() && key.size() == i; e++) {
					Condition c = (Condition) equalities.get(e);
					if (((ColumnRef2) c.left).column.getName().equals(column.getName())) {
						key.add(SQLTable.convert(((ConstantValue) c.right).value.getObject(), column));
					}
				}
			}
			if (key.size() == indexColumns.size()) {
				return index.findTable(key);
			}
		}
		return table;
	}

	// the column = constant conditions that the whole WHERE needs
	private static void collectEqualities(Condition c, Vector equalities) {
		if (c instanceof LogicalCondition) {
			LogicalCondition l = (LogicalCondition) c;
			if (l.second == null || l.connector == Condition.OP_AND) {
				collectEqualities(l.first, equalities);
				collectEqualities(l.second, equalities);
			}
		} else if (c != null && c.getClass() == Condition.class && c.operator == Condition.OP_EQUAL
				&& c.left instanceof ColumnRef2 && c.right instanceof ConstantValue
				&& c.left.outsideFunc == null && c.right.outsideFunc == null) {
			equalities.add(c);
		}
	}

	private static Vector rows(SQLTable table) {
		Vector rows = new Vector();
		table.beforeFirst();
		while (table.hasNext()) {
			rows.add(table.next().getArrayListRow());
		}
		return rows;
	}

	private static void addJoined(SQLTable result, ArrayList left, ArrayList right) {
		ArrayList row = new ArrayList(left);
		row.addAll(right);
		result.addRecord(new Record(result.getColumns(), row));
	}

	private static ArrayList nulls(SQLTable table) {
		ArrayList row = new ArrayList();
		for (int i = 0; i < table.getColumns().size(); i++) {
			row.add(NullValue.getNullValue());
		}
		return row;
	}

	// every pair of rows, or the pairs the JOIN's ON columns match, with the outer rows
	private SQLTable join(SQLTable left, SQLTable right, JoinClause clause) throws Exception {
		Columns columns = new Columns();
		for (int i = 0; i < left.getColumns().size(); i++) {
			columns.add(left.getColumns().get(i));
		}
		for (int i = 0; i < right.getColumns().size(); i++) {
			columns.add(right.getColumns().get(i));
		}
		int[] leftPos = new int[clause == null ? 0 : clause.size()], rightPos = new int[leftPos.length];
		if (clause != null) {
			clause.checkForUnknownNames(left, right);
			clause.checkForAmbiguousNames(left, right);
			Columns leftOn = clause.getOwnedCols(left), rightOn = clause.getOwnedCols(right);
			for (int i = 0; i < leftPos.length; i++) {
				leftPos[i] = left.getColumns().getColumnPos(leftOn.get(i));
				rightPos[i] = right.getColumns().getColumnPos(rightOn.get(i));
			}
		}
		int type = clause == null ? JoinClause.INNER_JOIN : clause.getJoinType();
		SQLTable result = new SQLTable(columns);
		result.setTableSpace(left.getTableSpace());
		Vector leftRows = rows(left), rightRows = rows(right);
		boolean[] rightMatched = new boolean[rightRows.size()];
		for (int l = 0; l < leftRows.size(); l++) {
			Record leftRecord = new Record(left.getColumns(), (ArrayList) leftRows.get(l));
			boolean matched = false;
			for (int r = 0; r < rightRows.size(); r++) {
				Record rightRecord = new Record(right.getColumns(), (ArrayList) rightRows.get(r));
				boolean match = true;
				for (int i = 0; i < leftPos.length && match; i++) {
					match = Boolean.TRUE.equals(Value.compareSupportNull(leftRecord.getValue(leftPos[i]),
							rightRecord.getValue(rightPos[i]), Condition.OP_EQUAL));
				}
				if (match) {
					addJoined(result, leftRecord.getArrayListRow(), rightRecord.getArrayListRow());
					matched = rightMatched[r] = true;
				}
			}
			if (!matched && (type == JoinClause.LEFT_OUTER_JOIN || type == JoinClause.FULL_OUTER_JOIN)) {
				addJoined(result, leftRecord.getArrayListRow(), nulls(right));
			}
		}
		for (int r = 0; r < rightRows.size(); r++) {
			if (!rightMatched[r] && (type == JoinClause.RIGHT_OUTER_JOIN || type == JoinClause.FULL_OUTER_JOIN)) {
				addJoined(result, nulls(left), (ArrayList) rightRows.get(r));
			}
		}
		left.clear();
		right.clear();
		return result;
	}
}
