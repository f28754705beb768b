/*
 * Serializable holder of memo text whose equals and hashCode follow the text, so equal texts give
 * equal memos and equal hash codes.
 */
package velvinex.database.types;

import java.io.Serializable;

/**
 * The text of a memo (LONGVARCHAR) field.
 */
public class MemoType implements Serializable {
	private String text;

	public MemoType(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}
	public String toString() {
		return text;
	}
	public boolean equals(Object o) {
		return o instanceof MemoType && text.equals(((MemoType) o).text);
	}
	public int hashCode() {
		return text.hashCode();
	}
}
