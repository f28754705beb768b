/*
 * Tracks the largest inner value seen across exec calls, holding it in best until reset clears it.
 * Each call returns the current maximum, combined with any outer expression through outsideOp.
 */
package com.syroZo;

import java.util.Vector;

class MaxExpr extends Expression {

    private static final String defaultName = ""
            .intern();
    String name = defaultName;
    String alias = defaultName;

    Value best = null;

    public MaxExpr(Expression inner) throws Exception {
        addInsideFunc(inner);
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void reset() {
        best = null;
        super.reset();
    }

    Vector collectValues(int what) {
        Vector result;
        if (outsideFunc != null) result = outsideFunc.collectValues(what);
        else result = new Vector();
        switch (what) {
            case COLLECT_AGGREGATES:
                result.add(this);
                break;
        }
        return result;
    }

    public Value exec(SQLTable t, Record r) throws Exception {
        Value y = insideFunc.exec(t, r);
        // The first value is kept even if null, and a later non-null value replaces a null best,
        // so inputs null, 3, 9, 5 leave 9.
        if (best == null) {
            best = y;
        } else {
            if (!y.isNull()) {
                if (best.isNull()) best = y;
                else {
                    int z = y.compareTo(best);
                    // Ties keep the earlier value, since only a strictly greater one replaces it.
                    if (z > 0) best = y;
                }
            }
        }
        if (outsideFunc != null) {
            Value v2 = outsideFunc.exec(t, r);
            return Value.execInstr(best, v2, outsideOp);
        }
        return best;
    }
}
