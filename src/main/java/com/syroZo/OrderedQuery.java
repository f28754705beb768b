/*
 * Runs the source query, then sorts the resulting table in place by orderBy when it is non-null,
 * and returns that same table; used table names come from the source.
 */
package com.syroZo;

import java.util.Set;

/**
 * Class used for sorting query results in ORDER BY operation
 **/

class OrderedQuery extends SQL
{
  SortItems orderBy = null;
  SQL source = null;

  OrderedQuery(SQL source, SortItems orderBy)
  {
    this.orderBy = orderBy;
    this.source = source;
  }

  SQLTable execute(Catalog catalog) throws Exception
  {
    SQLTable table = source.execute(catalog);
    if (orderBy != null) table.sort(orderBy);
    return table;
  }

  public Set getUsedTableNames() {
    return source.getUsedTableNames();
  }
}
