/*
 * Executes both queries, then appends the right result's rows into the left table. UNION follows
 * this with distinct, while UNION_ALL keeps duplicate rows.
 */
package com.syroZo;

import java.util.HashSet;
import java.util.Set;

/**
 * Class that executes set operations over queries
 **/

class UnionQuery extends SQL
{
  static final int UNION = 0, UNION_ALL = 1;

  SQL left;
  SQL right;
  int op;

  UnionQuery(SQL left, SQL right, int op)
  {
    this.left = left;
    this.right = right;
    this.op = op;
  }

  SQLTable execute(Catalog catalog) throws Exception
  {
    SQLTable table1 = left.execute(catalog);
    SQLTable table2 = right.execute(catalog);

    // An op value other than UNION or UNION_ALL matches no case and returns null.
    SQLTable ret = null;

    switch (op)
    {

      case UNION:
        table1.appendRows(table2);
        ret = table1.distinct();
        break;

      case UNION_ALL:
        table1.appendRows(table2);
        ret = table1;
        break;
    }
  
    return ret;
  }

  public Set getUsedTableNames() {
    // Requires the left query to return a HashSet, otherwise the cast throws ClassCastException;
    // the right query's names are added into that same set.
    HashSet ret = (HashSet) left.getUsedTableNames();
    ret.addAll(right.getUsedTableNames());
    return ret;
  }

}
