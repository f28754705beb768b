/*
 * String helpers: a LIKE-style pattern match, removal of a file extension, and trimming of
 * trailing whitespace.
 */
package velvinex.utils;

import java.io.File;

public class StringUtils {

	/**
	 * Matches a string against a pattern in which <code>many</code> stands for any
	 * run of characters and <code>one</code> for any single character.
	 */
	public static boolean isLike(String s, String pattern, char many, char one) {
		return isLike(s, 0, pattern, 0, many, one);
	}

	/**
	 * Matches recursively, with i indexing the string and j indexing the pattern. For example,
	 * "Ann" against "_n%" works like this: '_' takes 'A', 'n' takes 'n', and '%' takes the rest.
	 * Matching is case-sensitive.
	 */
	private static boolean isLike(String s, int i, String pattern, int j, char many, char one) {
		if (j == pattern.length()) {
			return i == s.length();
		}
		char p = pattern.charAt(j);
		if (p == many) {
			// The many character tries every split point, including the empty run and the whole
			// rest of the string (k reaching the length).
			for (int k = i; k <= s.length(); k++) {
				if (isLike(s, k, pattern, j + 1, many, one)) {
					return true;
				}
			}
			return false;
		}
		return i < s.length() && (p == one || p == s.charAt(i)) && isLike(s, i + 1, pattern, j + 1, many, one);
	}

	/**
	 * The path without the extension of its file name.
	 */
	public static String getFileNameWithoutExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// A dot counts only when it follows the last separator. "a/b.dbf" gives "a/b", while
		// "a.d/b" comes back unchanged.
		return dot > fileName.lastIndexOf(File.separatorChar) ? fileName.substring(0, dot) : fileName;
	}

	public static String rightTrim(String s) {
		int end = s.length();
		// An all-whitespace string trims to "".
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
			end--;
		}
		return s.substring(0, end);
	}
}
