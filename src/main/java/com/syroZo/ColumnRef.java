/*
 * References a sort column either by Column object or by numeric position. byIndex records which
 * form was given, and ascending defaults to true.
 */
package com.syroZo;

/**
 * Container for a column reference and its order
 **/
 
class ColumnRef
{
  Column column = null;
  /**
   * Stays -1 when the reference is made by column rather than by position.
   */
  int index = -1;
  boolean ascending = true;
  boolean byIndex = false;
  
  
  ColumnRef(Column column, boolean ascending)
  {
    this.column = column;
    this.ascending = ascending;
  }
  
  ColumnRef(Column column)
  {
    this.column = column;
  }
  
  ColumnRef(int index)
  {
    this.index = index;
    this.byIndex = true;
  }
  
  ColumnRef(int index, boolean ascending)
  {
    this.index = index;
    this.ascending = ascending;
    this.byIndex = true;
  }
}
