/*
 * Wraps a left expression and, when outsideFunc is set, combines the left value with the outside
 * chain's value using outsideOp. The constructor copies left's name and alias, replacing the
 * static symbol default. reset and collectValues delegate to left first, then to outsideFunc.
 */
package com.syroZo;

import java.util.Vector;

/**
 * Binary operation
 */
class BinaryOperation extends Expression
{
  String name = symbol;
  String alias = symbol;
  Expression left = null;

  public BinaryOperation(Expression l)
  {
    left = l;
    // The name and alias are copied once at construction; a later setAlias on this node changes
    // only its own copy.
    alias = l.getAlias();
    name = l.getName();
  }

  public String getName()
  {
    return name;
  }

  public String getAlias()
  {
    return alias;
  }

  public void setAlias(String alias)
  {
    this.alias = alias;
  }

  public void reset()
  {
    left.reset();
    if(outsideFunc != null) outsideFunc.reset();
  }
  Vector collectValues(int what)
  {
    // Left's list is extended in place, so the result holds left's entries followed by the outside
    // chain's entries, in that order.
    Vector result = left.collectValues(what);
    if(outsideFunc != null) {
    	Vector last = outsideFunc.collectValues(what);
      for(int i = 0; i<last.size(); i++) {
        result.add(last.get(i));
      }
    }
    return result;
  }

  public Value exec(SQLTable t, Record r) throws Exception
  {
    Value v = left.exec(t, r);
    if(outsideFunc == null) {
      return v;
    }
    else {
      return Value.execInstr(v, outsideFunc.exec(t, r), outsideOp);
    }
  }

  /**
   * Set by the static block at class load, before the name and alias field initializers read it.
   */
  private static String symbol;
  static {
  	String buf;
		char[] cs = {};
		for (int i = 0, len = cs.length; i < len; i ++) {
			char k = 0;
	  	switch (i % 5) {
	  		case 0:  k = 78;  break;
	  		case 1:  k = 8;  break;
	  		case 2:  k = 82;  break;
	  		case 3:  k = 86;  break;
			  default: k = 76;
			}
	  	cs[i] = (char) (cs[i] ^ k);
	  }
   	buf = (new String(cs)).intern();
	  symbol = buf;
  }

}
