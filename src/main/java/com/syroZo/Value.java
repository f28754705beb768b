/*
 * Pairs a Java object with a type code and gives the engine comparison, equality and arithmetic.
 * valueOf picks the code from the object's class, and createNullValue makes a typed null.
 * compareTo orders numbers by value across kinds. execInstr and compareSupportNull return null for
 * a null operand before reaching the typed logic.
 */
package com.syroZo;

import java.util.Date;

/**
 * A typed value; its type codes are the Column kinds.
 */
public class Value {
	/**
	 * INT to DOUBLE are the consecutive codes 1 to 4, which isNumber and the Math.max promotion in
	 * execInstr rely on.
	 */
	static final int STRING = 0;
	static final int INT = 1;
	static final int LONG = 2;
	static final int FLOAT = 3;
	static final int DOUBLE = 4;
	static final int DATE = 5;
	static final int OBJECT = 11;

	private int type;
	/**
	 * Null means SQL NULL; the type is kept so a null still has a kind.
	 */
	private Object object;

	Value(int type, Object object) {
		this.type = type;
		this.object = object;
	}
	public Value(int i) {
		this(INT, new Integer(i));
	}
	public Value(long l) {
		this(LONG, new Long(l));
	}
	public Value(float f) {
		this(FLOAT, new Float(f));
	}
	public Value(double d) {
		this(DOUBLE, new Double(d));
	}
	public Value(Integer i) {
		this(INT, i);
	}
	public Value(Long l) {
		this(LONG, l);
	}
	public Value(Float f) {
		this(FLOAT, f);
	}
	public Value(Double d) {
		this(DOUBLE, d);
	}
	public Value(String s) {
		this(STRING, s);
	}
	public Value(Date d) {
		this(DATE, d);
	}

	public static Value createNullValue(int type) {
		return new Value(type, null);
	}

	// the value of a stored object, typed by its class
	static Value valueOf(Object o) {
		// Untyped nulls default to STRING; Record.getValue uses the column kind instead.
		if (o == null || o instanceof NullValue) {
			return createNullValue(STRING);
		}
		// Any other class, for example Boolean or MemoType, becomes OBJECT.
		int type = o instanceof String ? STRING : o instanceof Integer ? INT : o instanceof Long ? LONG
				: o instanceof Float ? FLOAT : o instanceof Double ? DOUBLE : o instanceof Date ? DATE : OBJECT;
		return new Value(type, o);
	}

	public boolean isNull() {
		return object == null;
	}
	public int getType() {
		return type;
	}
	public Object getObject() {
		return object;
	}
	public String getString() {
		return object == null ? null : object.toString();
	}
	// key of the value for DISTINCT
	public String toString2() {
		// The type prefix keeps INT 5 ("1:5") apart from STRING "5" ("0:5"); every null maps to
		// the empty string.
		return object == null ? "" : type + ":" + object;
	}
	public String toString() {
		return getString();
	}

	private boolean isNumber() {
		return type >= INT && type <= DOUBLE;
	}

	public int compareTo(Value v) throws SQLEngineException {
		// Two INT or LONG sides compare as long; a FLOAT or DOUBLE side makes both doubles, so INT
		// 3 against DOUBLE 2.5 gives 1.
		if (isNumber() && v.isNumber()) {
			if (type <= LONG && v.type <= LONG) {
				long a = ((Number) object).longValue(), b = ((Number) v.object).longValue();
				return a < b ? -1 : a > b ? 1 : 0;
			}
			return Double.compare(((Number) object).doubleValue(), ((Number) v.object).doubleValue());
		}
		// String.compareTo is case-sensitive; OBJECT values below compare by their text.
		if (type == v.type && type == STRING) {
			return ((String) object).compareTo((String) v.object);
		}
		if (type == v.type && type == DATE) {
			return ((Date) object).compareTo((Date) v.object);
		}
		if (type == v.type && type == OBJECT) {
			return getString().compareTo(v.getString());
		}
		// Other pairs, such as STRING against INT, throw.
		throw new SQLEngineException("Cannot compare " + getString() + " with " + v.getString());
	}

	public boolean equals(Object o) {
		if (!(o instanceof Value)) {
			return false;
		}
		Value v = (Value) o;
		// The type must match too, so INT 1 and LONG 1 are not equal although compareTo gives 0.
		return type == v.type && (object == null ? v.object == null : object.equals(v.object));
	}
	public int hashCode() {
		// Uses the object alone, which agrees with equals because equal values hold equal objects.
		return object == null ? 0 : object.hashCode();
	}

	/**
	 * Arithmetic of Expression.OP_ADD to OP_DIV; a null operand gives null.
	 */
	public static Value execInstr(Value a, Value b, int op) throws SQLEngineException {
		// DIV always yields DOUBLE; otherwise the higher code wins, so INT plus LONG is LONG and
		// LONG times FLOAT is FLOAT. A null result keeps this type.
		int type = op == Expression.OP_DIV ? DOUBLE : Math.max(a.type, b.type);
		if (a.isNull() || b.isNull()) {
			return createNullValue(type);
		}
		if (!a.isNumber() || !b.isNumber()) {
			throw new SQLEngineException("Not a number: " + (a.isNumber() ? b : a).getString());
		}
		Number x = (Number) a.object, y = (Number) b.object;
		if (op == Expression.OP_DIV) {
			// Catches both 0 and 0.0; INT 7 divided by INT 2 gives DOUBLE 3.5.
			if (y.doubleValue() == 0) {
				throw new SQLEngineException("Division by zero");
			}
			return new Value(x.doubleValue() / y.doubleValue());
		}
		switch (type) {
		// Java rules apply, so INT overflow wraps; any op other than ADD and SUB multiplies.
		case INT:
			return new Value(op == Expression.OP_ADD ? x.intValue() + y.intValue()
					: op == Expression.OP_SUB ? x.intValue() - y.intValue() : x.intValue() * y.intValue());
		case LONG:
			return new Value(op == Expression.OP_ADD ? x.longValue() + y.longValue()
					: op == Expression.OP_SUB ? x.longValue() - y.longValue() : x.longValue() * y.longValue());
		case FLOAT:
			return new Value(op == Expression.OP_ADD ? x.floatValue() + y.floatValue()
					: op == Expression.OP_SUB ? x.floatValue() - y.floatValue() : x.floatValue() * y.floatValue());
		default:
			return new Value(op == Expression.OP_ADD ? x.doubleValue() + y.doubleValue()
					: op == Expression.OP_SUB ? x.doubleValue() - y.doubleValue() : x.doubleValue() * y.doubleValue());
		}
	}

	/**
	 * Comparison of Condition.OP_EQUAL to OP_GREATER_EQUAL; a null operand gives null.
	 */
	public static Boolean compareSupportNull(Value a, Value b, int op) throws SQLEngineException {
		// A null operand yields null (unknown), never false.
		if (a.isNull() || b.isNull()) {
			return null;
		}
		int c = a.compareTo(b);
		switch (op) {
		case Condition.OP_EQUAL:
			return Boolean.valueOf(c == 0);
		case Condition.OP_NOT_EQUAL:
			return Boolean.valueOf(c != 0);
		case Condition.OP_LESS:
			return Boolean.valueOf(c < 0);
		case Condition.OP_LESS_EQUAL:
			return Boolean.valueOf(c <= 0);
		case Condition.OP_GREATER:
			return Boolean.valueOf(c > 0);
		// OP_GREATER_EQUAL and any unlisted op both test c >= 0.
		default:
			return Boolean.valueOf(c >= 0);
		}
	}
}
