/*
 * Keeps a running sum of its inside expression over successive exec calls, one call per record.
 * Null results are skipped once a value is stored, and the total is combined with OPERATOR_ADD
 * semantics through Value.execInstr. collectValues reports the node as an aggregate so callers can
 * locate it, and reset clears the sum before a new pass. When outsideFunc is set, each call
 * combines the current total with it using outsideOp.
 */
package com.syroZo;

import java.util.Vector;

/**
 * Aggregate function
 */
class AggregateFunction extends Expression
{
  String name = symbol;
  String alias = symbol;

  /**
   * Null means no record has been seen yet; the first obtained value is stored as is, even if it
   * is null.
   */
  Value accumulated = null;

  public AggregateFunction(Expression c) throws Exception
  {
    addInsideFunc(c);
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
    accumulated = null;
    super.reset();
  }

  /**
   * Gathers the outside chain's results first, then appends this node only when asked for
   * COLLECT_AGGREGATES; other request kinds return just the outside results.
   */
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
    Value obtained = insideFunc.exec(t, r);
    // Trace for inside values 3, null, 4: the total becomes 3, stays 3 because null is skipped,
    // then becomes 7 via OP_ADD.
    if (accumulated == null) {
      accumulated = obtained;
    }
    else {
      if (!obtained.isNull()) {
        if (accumulated.isNull()) {
          accumulated = obtained;
        } else {
          accumulated = Value.execInstr(accumulated, obtained, OP_ADD);
        }
      }
    }
    // The outside combination is applied to the total on every call but is never stored back into
    // accumulated.
    if(outsideFunc != null) {
      return Value.execInstr(accumulated, outsideFunc.exec(t, r), outsideOp);
    } else {
      return accumulated;
    }
  }


  /**
   * Assigned by the static initializer below, which runs at class loading, so the name and alias
   * instance initializers read the finished value.
   */
  private static String symbol;
  static {
  	String buf;
		char[] cs = {};
		for (int i = 0, len = cs.length; i < len; i ++) {
			char k = 0;
	  	switch (i % 5) {
	  		case 0:  k = 3;  break;
	  		case 1:  k = 53;  break;
	  		case 2:  k = 112;  break;
	  		case 3:  k = 99;  break;
			  default: k = 45;
			}
	  	cs[i] = (char) (cs[i] ^ k);
	  }
   	buf = (new String(cs)).intern();
	  symbol = buf;
  }

}
