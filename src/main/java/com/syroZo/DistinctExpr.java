/*
 * Filters out repeated values: each exec evaluates the inner expression and returns it the first
 * time its toString2 text appears, and a null of the same type afterwards. Seen texts accumulate
 * in h across calls until reset.
 */
package com.syroZo;

import java.util.Hashtable;
import java.util.Vector;

class DistinctExpr extends Expression {

    private static final String defaultName = ""
            .intern();
    String name = defaultName;
    String alias = defaultName;

    // Inside values seen so far.
    Hashtable h = null;

    public DistinctExpr(Expression e) throws Exception {
        addInsideFunc(e);
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String a) {
        alias = a;
    }

    public void reset() {
        h = null;
        super.reset();
    }

    /**
     * Collection is delegated wholly to the inner expression, so this wrapper never adds itself.
     */
    Vector collectValues(int what) {
        return insideFunc.collectValues(what);
    }

    public Value exec(SQLTable t, Record r) throws Exception {
        Value v = insideFunc.exec(t, r);
        Value z = v;
        if (h == null) {
            h = new Hashtable();
            h.put(v.toString2(), "");
        } else {
            if (!h.containsKey(v.toString2())) h.put(v.toString2(), "");
            else z = Value.createNullValue(v.getType());
        }
        return z;
    }
}
