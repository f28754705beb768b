/*
 * Tests whether an operand equals any value in a list of expressions. The list values are executed
 * once and cached in res until reset clears the cache. Each comparison goes through
 * Value.compareSupportNull with OP_EQUAL.
 */
package com.syroZo;

import java.util.Vector;

import velvinex.utils.OtherUtils;

class InCondition extends Condition {

	private Expression operand = null;
	private Vector values = null;
	private Vector res = null; // cached values of the list

	InCondition(Expression operand, Vector values) { //values is vector of rvalue
		this.operand = operand;
		this.values = values;
	}

	// reset all cache
	void reset() {
		res = null;
	}

	Vector collectValues(int what) {
		Vector v = operand.collectValues(what);
		for (int i = 0; i < values.size(); i++) {
			Expression rvalue = (Expression) values.get(i);
			OtherUtils.copyList(v, rvalue.collectValues(what));
		}
		return v;
	}

	/**
	 * @return null/true/false
	 */
	Boolean evaluate(SQLTable table, Record record) throws Exception {
		// The list is executed with whichever record arrives first after a reset, and later
		// records reuse those values.
		if (res == null) {
			res = new Vector();
			for (int i = 0; i < values.size(); i++) {
				Expression rvalue = (Expression) values.get(i);
				res.add(rvalue.exec(table, record));
			}
		}

		Value v = operand.exec(table, record);
		// A null operand gives null before the list is consulted.
		if (v.isNull())
			return null;

		for (int i = 0; i < res.size(); i++) {
			// A null comparison result counts as no match, so a list with no equal value yields
			// FALSE.
			Boolean b = Value.compareSupportNull(v, (Value) res.get(i),
					OP_EQUAL);
			if (b != null && b.booleanValue()) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
}
