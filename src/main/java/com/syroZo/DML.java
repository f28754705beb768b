/*
 * Base of the statements that change tables, each run against a Catalog, with a shared lookup that
 * fails on an unknown table or column before any row is touched.
 */
package com.syroZo;

import java.util.HashSet;
import java.util.Set;

/**
 * A statement that changes the catalog's tables.
 */
public abstract class DML {
	Set usedTableNames = new HashSet();

	abstract void execute(Catalog catalog) throws Exception;

	// the registered table, its WHERE made ready
	static SQLTable findTable(Catalog catalog, String tableName, Condition where) throws Exception {
		SQLTable table = catalog.getTable(tableName);
		if (table == null) {
			throw new SQLEngineException("Unknown table " + tableName);
		}
		if (where != null) {
			where.reset();
			QueryPlan.checkColumns(table.getColumns(), where.collectValues(Expression.COLLECT_COLUMNS));
		}
		return table;
	}

	public abstract String getPrimaryTableName();

	public Set getUsedTableNames() {
		// Returns a copy, so callers cannot change the set the parser filled.
		return new HashSet(usedTableNames);
	}
}
