package com.syroZo;

import java.util.HashSet;
import java.util.Set;

/**
 * A statement that changes the catalog's tables.
 */
public abstract class DML {
	Set usedTableNames = new HashSet();

	abstract void execute(Catalog catalog) throws Exception;

	public abstract String getPrimaryTableName();

	public Set getUsedTableNames() {
		return new HashSet(usedTableNames);
	}
}
