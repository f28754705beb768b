/*
 * Checked, message-only exception used by the store interfaces.
 */
package velvinex.database;

/**
 * Error of a store: a table file that cannot be read, written or created.
 */
public class StoreException extends Exception {
	public StoreException(String message) {
		super(message);
	}
}
