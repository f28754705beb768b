/*
 * Evaluates a SQL function call by invoking a static Java method through reflection. The method is
 * found once, at construction, from the catalog's registration for the name. A label built from
 * the argument aliases serves as the default column name. Each evaluation computes the arguments
 * for the current record, passes them as plain objects and wraps the result back into a Value.
 */
package com.syroZo;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * A call of a registered function: the public static method that its registration names.
 */
class FunctionExpr extends Expression {
	String name;
	String alias;
	private Vector args;
	private Method method = null;

	FunctionExpr(String name, Vector args) throws Exception {
		this.name = name;
		this.args = args;
		Object target = Catalog.getFunctionTarget(name);
		Class targetClass;
		String methodName = name;
		if (target instanceof Class) {
			targetClass = (Class) target;
		} else {
			String ref = (String) target;
			// A string target names class and method together and is split at its last dot, so
			// java.lang.Math.abs gives class java.lang.Math and method abs.
			targetClass = Class.forName(ref.substring(0, ref.lastIndexOf('.')));
			methodName = ref.substring(ref.lastIndexOf('.') + 1);
		}
		Method[] methods = targetClass.getMethods();
		// The first public static method whose name matches, ignoring case, and whose parameter
		// count matches is used; parameter types are not compared.
		for (int i = 0; i < methods.length && method == null; i++) {
			if (Modifier.isStatic(methods[i].getModifiers()) && methods[i].getName().equalsIgnoreCase(methodName)
					&& methods[i].getParameterTypes().length == args.size()) {
				method = methods[i];
			}
		}
		if (method == null) {
			throw new SQLEngineException("No method " + methodName + " in " + targetClass.getName());
		}
		StringBuffer label = new StringBuffer(name).append('(');
		for (int i = 0; i < args.size(); i++) {
			label.append(i > 0 ? "," : "").append(((Expression) args.get(i)).getAlias());
		}
		alias = label.append(')').toString();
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

	Vector collectValues(int what) {
		Vector result = new Vector();
		for (int i = 0; i < args.size(); i++) {
			result.addAll(((Expression) args.get(i)).collectValues(what));
		}
		return result;
	}

	public Value exec(SQLTable t, Record r) throws Exception {
		Object[] values = new Object[args.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = ((Expression) args.get(i)).exec(t, r).getObject();
		}
		return Value.valueOf(method.invoke(null, values));
	}
}
