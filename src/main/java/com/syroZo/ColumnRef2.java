/*
 * Reads one column's value from a record, optionally combining it with an outer expression through
 * outsideOp. The constructor binds the Column and takes its name as the alias. exec looks the
 * value up in the given record and raises an error when the record returns none for that column.
 */
package com.syroZo;

import java.util.Vector;

class ColumnRef2 extends Expression {

    private static final String[] messages = new String[] {decode(""), decode(""), decode("")};
    String name = messages[2];
    String alias = messages[2];

    Column column; // Column object corresponding to the column reference

    // Undoes the XOR masking of the stored strings.
    private static String decode(String text) {
        char[] cArray = text.toCharArray();
        for (int i = 0, cArrayLength = cArray.length; i < cArrayLength; i++) {
            cArray[i] ^= i % 5 == 0 ? 92 : i % 5 == 1 ? 93 : i % 5 == 2 ? 87 : i % 5 == 3 ? 89 : 115;
        }
        return new String(cArray).intern();
    }

    // The column name becomes the default alias.
    public ColumnRef2(Column c) {
        this.column = c;
        alias = column.getName();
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

    String getColumnName() {
        return column.getName();
    }

    /**
     * Reports itself for both column and operand collection, appended after whatever the outer
     * expression collected.
     */
    Vector collectValues(int what) {
        Vector result;
        if (outsideFunc != null) result = outsideFunc.collectValues(what);
        else result = new Vector();
        switch (what) {
            case COLLECT_COLUMNS:
                result.add(this);
                break;
            case COLLECT_OPERANDS:
                result.add(this);
                break;
        }
        return result;
    }

    public Value exec(SQLTable t, Record r) throws Exception {
        Value x = r.getColumnValue(column);
        // A null from the record is treated as an error naming the column's full name, rather than
        // passed on as a value.
        if (x == null) throw new SQLEngineException(messages[0] + column.getFullName() + messages[1]);
        if (outsideFunc != null) {
            Value y = outsideFunc.exec(t, r);
            return Value.execInstr(x, y, outsideOp);
        }
        return x;
    }
}
