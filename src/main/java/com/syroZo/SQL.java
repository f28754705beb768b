/*
 * Base of a query that, run against a catalog, yields a result SQLTable.
 */
package com.syroZo;

import java.util.Set;

/**
 * A query: executed against a catalog it gives a table.
 */
public abstract class SQL {
	abstract SQLTable execute(Catalog catalog) throws Exception;

	public abstract Set getUsedTableNames();
}
