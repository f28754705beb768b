/*
 * Holds a column together with its position in the owning index's column list, so name lookups can
 * return that position.
 */
package com.syroZo;

class ColumnEntry
{
  int index;
  Column column;
  private final ColumnIndex owner;

  ColumnEntry(ColumnIndex owner, Column column, int index)
  {
    this.owner = owner;
    this.column = column;
    this.index = index;
  }
}
