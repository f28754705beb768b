/*
 * Pairs a column with an expression; either part can be replaced through setters, and nothing ties
 * the two together.
 */
package com.syroZo;

class ColumnExprPair
{
  private Column column;
  private Expression expr;
  public ColumnExprPair(Column col, Expression expr)
  {
    this.column = col;
    this.expr = expr;
  }

  Column getColumn(){
    return column;
  }

  Expression getExpr(){
    return expr;
  }

  void setColumn(Column column){
    this.column = column;
  }

  void setExpr(Expression expr){
    this.expr = expr;
  }
}
