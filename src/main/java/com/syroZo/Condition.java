/*
 * Base comparison condition: evaluates a left and a right expression against a record and compares
 * them with one operator code. Subclasses override reset, collectValues and evaluate. evaluate
 * yields TRUE, FALSE or null.
 */
package com.syroZo;

import java.util.Vector;

class Condition {

	// connector
	static final int OP_AND = -2;
	/**
	 * The connectors are negative so that they never collide with the comparator codes, which run
	 * from 0 to 7.
	 */
	static final int OP_OR = -1;

	// comparator
	static final int OP_EQUAL = 0;
	static final int OP_NOT_EQUAL = 1;
	static final int OP_LESS = 2;
	static final int OP_LESS_EQUAL = 3;
	static final int OP_GREATER = 4;
	static final int OP_GREATER_EQUAL = 5;
	static final int OP_LIKE = 6;
	static final int OP_IN = 7;

	Expression left, right;
	int operator;

	Condition() {
	}

	Condition(Expression left, Expression right, int operator) {
		this.left = left;
		this.right = right;
		this.operator = operator;
	}

	void reset() {
		left.reset();
		right.reset();
	}

	/**
	 * Adds the right side's items onto the vector returned by the left side, so left items come
	 * first.
	 */
	Vector collectValues(int what) {
		Vector result = left.collectValues(what);
		Vector result2 = right.collectValues(what);
		for (int i = 0; i < result2.size(); i++) {
			result.add(result2.get(i));
		}
		return result;
	}

	// return true/false/null
	Boolean evaluate(SQLTable table, Record record) throws Exception {
		// Both sides are executed before comparing; Value.compareSupportNull decides the result,
		// including when either value is null.
		Value v1 = left.exec(table, record);
		Value v2 = right.exec(table, record);
		return Value.compareSupportNull(v1, v2, operator);
	}

	public static void main(String args[]) {
	}
}
