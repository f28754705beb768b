/*
 * Evaluates to the row count of the table passed to exec, optionally combined with the outside
 * chain's value using outsideOp. It keeps no state between calls, so reset has nothing to clear.
 * collectValues lists it among aggregates, as AggregateFunction does.
 */
package com.syroZo;

import java.util.Vector;

/**
 * Row count
 */
class RowCount extends Expression
{
  /**
   * The name and alias are taken from different label entries, so they can differ until setAlias
   * is called.
   */
  String name = labels[0];
  String alias = labels[1];

  public RowCount()
  {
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
  }

  Vector collectValues(int what) {
    Vector result;
    if (outsideFunc == null) {
      result = new Vector();
    }
    else {
      result = outsideFunc.collectValues(what);
    }
    switch (what) {
      case COLLECT_AGGREGATES:
        result.add(this);
        break;
    }
    return result;
  }


  public Value exec(SQLTable t, Record r) throws Exception
  {
    // The record argument is not used here; the count comes from t on each call, so a 5-row table
    // yields 5 for every record.
    Value v = new Value(t.getRowCount());
    if (outsideFunc == null) {
      return v;
    }
    else {
      return Value.execInstr(v, outsideFunc.exec(t, r), outsideOp);
    }
  }

  private static String[] labels;
  static {
  	String buf[] = new String[2];
		char[] chars0 = {};
		char[] chars1 = {};
		for (int i = 0, len = chars0.length; i < len; i ++) {
			char k = 0;
	  	switch (i % 5) {
	  		case 0:  k = 110;  break;
	  		case 1:  k = 93;  break;
	  		case 2:  k = 116;  break;
	  		case 3:  k = 55;  break;
			  default: k = 32;
			}
	  	chars0[i] = (char) (chars0[i] ^ k);
	  }
   	buf[0] = (new String(chars0)).intern();
		for (int i = 0, len = chars1.length; i < len; i ++) {
			char k = 0;
	  	switch (i % 5) {
	  		case 0:  k = 110;  break;
	  		case 1:  k = 93;  break;
	  		case 2:  k = 116;  break;
	  		case 3:  k = 55;  break;
			  default: k = 32;
			}
	  	chars1[i] = (char) (chars1[i] ^ k);
	  }
   	buf[1] = (new String(chars1)).intern();
	  labels = buf;
  }
}
