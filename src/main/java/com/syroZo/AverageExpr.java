/*
 * Computes a running average: each exec evaluates the inner expression on one record, adds
 * non-null results into sum and count, and returns sum divided by count so far. The totals persist
 * across calls until reset, so one group's records go through between resets, and any outer
 * expression is combined with the average through outsideOp.
 */
package com.syroZo;

import java.util.Vector;

class AverageExpr extends Expression {

    private static final String[] messages = new String[] {decode(""), decode("")};
    String name = messages[0];
    String alias = messages[0];

    int count = 0;

    Value sum = null;

    // Undoes the XOR masking of the stored strings.
    private static String decode(String text) {
        char[] cArray = text.toCharArray();
        for (int i = 0, cArrayLength = cArray.length; i < cArrayLength; i++) {
            cArray[i] ^= i % 5 == 0 ? 24 : i % 5 == 1 ? 19 : i % 5 == 2 ? 111 : i % 5 == 3 ? 104 : 116;
        }
        return new String(cArray).intern();
    }

    public AverageExpr(Expression inner) throws Exception {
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
        sum = null;
        count = 0;
        super.reset();
    }

    /**
     * Registers itself only for aggregate collection, after whatever the outer expression
     * collected.
     */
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
        // String and object inner values raise an error, so only other types reach the addition
        // and division below.
        if (y.getType() == Value.STRING || y.getType() == Value.OBJECT) throw new SQLEngineException(messages[1]);
        if (sum == null) {
            sum = y;
            if (!sum.isNull()) count++;
        } else {
            if (!y.isNull()) {
                count++;
                if (sum.isNull()) sum = y;
                else sum = Value.execInstr(sum, y, OP_ADD);
            }
        }
        // With inputs 4, null, 8 the sum becomes 12 over a count of 2, giving 6.
        Value v = Value.execInstr(sum, new Value(count), OP_DIV);
        if (outsideFunc != null) {
            Value v2 = outsideFunc.exec(t, r);
            return Value.execInstr(v, v2, outsideOp);
        }
        return v;
    }
}
