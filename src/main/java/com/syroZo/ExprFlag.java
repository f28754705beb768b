/*
 * Pairs an expression with a boolean flag, which is true when the one-argument constructor is
 * used.
 */
package com.syroZo;

class ExprFlag
{
  Expression expr;
  boolean flag = true;

  ExprFlag(Expression expr, boolean flag)
  {
    this.expr = expr;
    this.flag = flag;
  }
  
  ExprFlag(Expression expr)
  {
    this.expr = expr;
  }
}
