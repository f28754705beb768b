/*
 * Abstract node of a value expression. It can wrap an inner function through addInsideFunc or be
 * combined with another expression through an arithmetic operator in addOutsideFunc. Both calls
 * rebuild the alias text. reset walks down into both linked expressions.
 */
package com.syroZo;

import java.util.Vector;

abstract class Expression {

	static final int COLLECT_AGGREGATES = 10;

	static final int COLLECT_COLUMNS = 11;

	static final int COLLECT_OPERANDS = 12;

	static final int FUNC_CODE_14 = 14;

	static final int COLLECT_TEMPLATES = 15;

	static final int KIND_VALUE = 0;

	static final int KIND_FUNC = 1;

	static final int OP_ADD = 2;

	static final int OP_SUB = 3;

	static final int OP_MUL = 4;

	static final int OP_DIV = 5;

	Expression insideFunc = null; 
	Expression outsideFunc = null;
	int outsideOp = 0;
	int insideFlag = 0; // KIND_VALUE until an inside function is added, then KIND_FUNC

	public abstract Value exec(SQLTable table, Record record)
			throws Exception;

	public abstract String getName();

	public abstract String getAlias();

	public void reset() {
		if (insideFunc != null) {
			insideFunc.reset();
		}
		if (outsideFunc != null) {
			outsideFunc.reset();
		}
	}

	// helper function
	public static void resetAllFunc(Vector fs) {
		for (int i = 0; i < fs.size(); i++) {
			((Expression) fs.get(i)).reset();
		}
	}

	public abstract void setAlias(String alias);

	/**
	 * Rewrites the alias around the inner alias; for example, alias SUM with inner alias A becomes
	 * SUM(A).
	 */
	public void addInsideFunc(Expression insideFunc) throws Exception {
		this.insideFunc = insideFunc;
		insideFlag = KIND_FUNC;
		setAlias(getAlias() + '(' + insideFunc.getAlias() + ')');
	}

	/**
	 * The alias becomes a parenthesised infix form; for example, A combined by OP_ADD with B gives
	 * (A+B). An operator other than the four arithmetic codes leaves opStr empty, giving (AB).
	 */
	public void addOutsideFunc(int operator, Expression outsideFunc)
			throws Exception {
		this.outsideFunc = outsideFunc;
		outsideOp = operator;
		String opStr = "";
		switch (operator) {

			case OP_ADD:
				opStr = "+";
				break;
			case OP_SUB :
				opStr = "-";
				break;
			case OP_MUL :
				opStr = "*";
				break;
			case OP_DIV :
				opStr = "/";
		}

		setAlias("(" + getAlias() + opStr + outsideFunc.getAlias() + ")");
	}

	abstract Vector collectValues(int what);
}
