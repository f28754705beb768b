/*
 * A checked exception whose only content is its message.
 */
package com.syroZo;

/**
 * Error raised by the engine for bad SQL, unknown names and wrong values.
 */
public class SQLEngineException extends Exception {
	public SQLEngineException(String message) {
		super(message);
	}
}
