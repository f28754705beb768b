/*
 * Wraps a fixed Value as an expression leaf. Each constructor builds the Value from a Java
 * primitive, boxed number, string, date or existing Value and sets the alias to that value's text
 * form, so a constant is labelled by its own value. exec returns the stored value unchanged unless
 * an outer expression exists, in which case the two are combined with outsideOp; the table and
 * record are only passed on to that outer expression.
 */
package com.syroZo;

import java.util.Date;
import java.util.Vector;

class ConstantValue extends Expression {

    private static final String defaultName = ""
            .intern();
    String name = defaultName;
    String alias = defaultName;

    Value value = null;

    ConstantValue(int i) {
        this.value = new Value(i);
        setAlias("" + i);
    }

    ConstantValue(float i) {
        this.value = new Value(i);
        setAlias("" + i);
    }

    ConstantValue(long i) {
        this.value = new Value(i);
        setAlias("" + i);
    }

    ConstantValue(double i) {
        this.value = new Value(i);
        setAlias("" + i);
    }

    ConstantValue(Integer i) {
        this.value = new Value(i);
        setAlias("" + i);
    }

    ConstantValue(Long i) {
        this.value = new Value(i);
        setAlias("" + i);
    }

    ConstantValue(Float i) {
        this.value = new Value(i);
        setAlias("" + i);
    }

    ConstantValue(Double i) {
        this.value = new Value(i);
        setAlias("" + i);
    }

    ConstantValue(String s) {
        this.value = new Value(s);
        setAlias("" + s + "");
    }

    ConstantValue(Date d) {
        this.value = new Value(d);
        setAlias(d.toString());
    }

    ConstantValue(Value v) {
        this.value = v;
        setAlias("" + v.getObject() + "");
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

    /**
     * Reports itself only for operand collection, never as a column or aggregate.
     */
    Vector collectValues(int what) {
        Vector result;
        if (outsideFunc != null) result = outsideFunc.collectValues(what);
        else result = new Vector();
        switch (what) {
            case COLLECT_OPERANDS:
                result.add(this);
                break;
        }
        return result;
    }

    public Value exec(SQLTable t, Record r) throws Exception {
        Value v = value;
        if (outsideFunc != null) {
            Value v2 = outsideFunc.exec(t, r);
            // The combined result goes into the local v, so the stored constant stays unchanged
            // across calls.
            v = Value.execInstr(value, v2, outsideOp);
        }
        return v;
    }
}
