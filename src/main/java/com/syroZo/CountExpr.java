/*
 * Counts non-null inner values across successive exec calls, keeping the tally in count until
 * reset zeroes it. Each call returns the count so far, combined with any outer expression through
 * outsideOp. zeroValue gives the same result with a count of 0 without evaluating the inner
 * expression.
 */
package com.syroZo;

import java.util.Vector;

class CountExpr extends Expression {

    private static final String defaultName = ""
            .intern();
    String name = defaultName;
    String alias = defaultName;

    int count = 0;

    public CountExpr(Expression e) throws Exception {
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

    /**
     * Clears the tally before the next group, then runs the superclass reset.
     */
    public void reset() {
        count = 0;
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
        Value x = insideFunc.exec(t, r);
        // Null inner values are skipped, so inputs 5, null, 7 end with a count of 2.
        if (!x.isNull()) count++;
        if (outsideFunc != null) return Value.execInstr(new Value(count), outsideFunc.exec(t, r), outsideOp);
        else return new Value(count);
    }

    // A zero count, combined with the outer expression if there is one.
    Value zeroValue(SQLTable t, Record r) throws Exception {
        if (outsideFunc != null) return Value.execInstr(new Value(0), outsideFunc.exec(t, r), outsideOp);
        else return new Value(0);
    }
}
