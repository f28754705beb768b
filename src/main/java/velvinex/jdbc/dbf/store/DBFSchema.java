package velvinex.jdbc.dbf.store;

import java.io.File;
import java.util.Properties;

import velvinex.database.io.DirectoryManager;

/**
 * A folder of DBF files, one table a file <code>&lt;name&gt;.dbf</code>.
 * Properties: <code>emptyAsNull</code> (true: a blank field reads as NULL),
 * <code>rightTrimStrings</code> (true: trailing blanks of strings are cut),
 * <code>padChar</code> (strings are padded to their field's length with it; empty: not padded).
 */
public class DBFSchema {
	boolean emptyAsNull;
	boolean rightTrimStrings;
	char padChar;
	private String folder;
	private DirectoryManager directoryManager = new DirectoryManager();

	public DBFSchema(String folder, Properties properties) {
		this.folder = folder;
		emptyAsNull = Boolean.valueOf(properties.getProperty("emptyAsNull", "true")).booleanValue();
		rightTrimStrings = Boolean.valueOf(properties.getProperty("rightTrimStrings", "true")).booleanValue();
		String pad = properties.getProperty("padChar", " ");
		padChar = pad.length() == 0 ? '\u0000' : pad.charAt(0);
	}

	/**
	 * The table of a name: its file in the folder, the name matched ignoring case.
	 */
	public DBFTable getTable(String name) {
		String fileName = name + ".dbf";
		String[] files = new File(folder).list();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].equalsIgnoreCase(fileName)) {
				fileName = files[i];
			}
		}
		return new DBFTable(new File(folder, fileName).getPath(), this, directoryManager);
	}
}
