/*
 * Holds small collection helpers, here one that appends one Vector to another.
 */
package velvinex.utils;

import java.util.Vector;

public class OtherUtils {

	/**
	 * Appends the elements of one vector to another.
	 */
	public static void copyList(Vector to, Vector from) {
		to.addAll(from);
	}
}
