package velvinex.jdbc.dbf.store;

import java.io.IOException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import velvinex.database.DefaultStoreField;
import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreTableIF;
import velvinex.database.StoreTableReaderIF;
import velvinex.database.StoreTableWriterIF;
import velvinex.database.io.DirectoryManager;
import velvinex.database.types.MemoType;
import velvinex.utils.StringUtils;

import org.xBaseJ.fields.CharField;
import org.xBaseJ.fields.DateField;
import org.xBaseJ.fields.Field;
import org.xBaseJ.fields.LogicalField;
import org.xBaseJ.fields.MemoField;
import org.xBaseJ.fields.NumField;
import org.xBaseJ.xBaseJException;

/**
 * DBF table backed by xBaseJ, mapping DBF fields to driver independent fields.
 */
public class DBFTable implements StoreTableIF {

	//default date parser format
	private static SimpleDateFormat dateFormat;
	//default decimal symbols for decimal point separator dot (.)
	private static DecimalFormatSymbols decimalSymbols;
	//default value lengtha for fields
	private static final int defaultNumLength = 10;
	private static final int defaultIntLength = 6;
	private static final int defaultLongLength = 12;
	private static final int intLengthLimit = 10;
	private static final int defaultDecimalCount = 2;
	private static final int doubleSqlType = Types.DOUBLE;
	private static final int defaultCharLength = 20;
	//file path for some table
	String filePath = null;
	//file name built from the table file name and a stored suffix
	String siblingFileName;
	//second file name built from the table file name and a stored suffix
	String altSiblingFileName = null;
	//schema for this table
	DBFSchema schema = null;
	//directory manager used for file access
	DirectoryManager directoryManager = null;


	private static String[] StringTable =
		new String[] {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode("")
		};

	static {
		dateFormat = new SimpleDateFormat("yyyyMMdd");
		decimalSymbols = new DecimalFormatSymbols();
		//Table fields with decimal places the decimal point character is always '.'
		decimalSymbols.setDecimalSeparator('.');
	}

	//reverses the XOR masking applied to the string table entries
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 71;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 60;
					break;
				case 3:
					mask = 109;
					break;
				default:
					mask = 96;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Constructor
	 * @param filePath file path of DBF file
	 * @param schema schema for DBF
	 * @param dirManager directory manager used for file access
	 */
	DBFTable(String filePath, DBFSchema schema, DirectoryManager dirManager) {
		this.filePath = filePath;
		this.schema = schema;
		directoryManager = dirManager;
		siblingFileName = StringUtils.getFileNameWithoutExtension(filePath) +
			StringTable[1];
		altSiblingFileName = StringUtils.getFileNameWithoutExtension(filePath) +
			StringTable[0];
	}

	/**
	 * Static method used for convrst xBaseJ types into druver independent type
	 * @param field xBaseJ field from DBF table
	 * @return druver independent type field
	 * @throws xBaseJException if some xBaseJ error
	 */
	static StoreFieldIF fromDBFField(Field field) throws xBaseJException {
		DefaultStoreField dsfield = new DefaultStoreField(field.getName());
		switch (field.getType()) {
			case 'N':
				//numeric
				if (field.getDecimalPositionCount() > 0) {
					//if decimal places exists try map into Types.DOUBLE
					dsfield.setSqlType(doubleSqlType);
				}
				else {
					//if when numeric field length exceeded intLengthLimit = 10 
					//mapping into Types.BIGINT
					if(field.getLength() > intLengthLimit) {
						dsfield.setSqlType(Types.BIGINT);
					} else {
					//by default mapping numeric without decimal member into Types.INTEGER			
						dsfield.setSqlType(Types.INTEGER);
					}
				}
				//set field length and decimal member for double type
				dsfield.setLength(field.getLength());
				dsfield.setDecimalCount(field.getDecimalPositionCount());
				break;
			case 'D':
				//date mapping into Types.TIMESTAMP with field length and
				//decimal member
				dsfield.setSqlType(Types.TIMESTAMP);
				dsfield.setLength(field.getLength());
				dsfield.setDecimalCount(field.getDecimalPositionCount());
				break;
			case 'L':
				//boolean mapping into Types.BOOLEAN with field length and
				//decimal member
				dsfield.setSqlType(Types.BOOLEAN);
				dsfield.setLength(field.getLength());
				dsfield.setDecimalCount(field.getDecimalPositionCount());
				break;
			case 'M':
				//memo mapping into Types.LONGVARCHAR
				dsfield.setSqlType(Types.LONGVARCHAR);
				break;
			default:
				//all other types mapping into Types.VARCHAR with field length and
				//decimal member
				dsfield.setSqlType(Types.VARCHAR);
				dsfield.setLength(field.getLength());
				dsfield.setDecimalCount(field.getDecimalPositionCount());
		}
		//return field independent of databases
		return dsfield;
	}

	/**
	 * Static method converts driver indepebdent field into DBF field
	 * @param field driver independent field
	 * @return field for xBaseJ
	 * @throws xBaseJException If some xBaseJ error occurred
	 * @throws java.io.IOException If some IO error occurred
	 */
	static Field toDBFField(StoreFieldIF field) throws xBaseJException,
		IOException {
		int length, decimalPositionCount;
		length = field.getLength();
		decimalPositionCount = field.getDecimalCount();
		//field object definition
		Field f = null;
		switch (field.getSQLType()) {
			case Types.TIMESTAMP:
				//date mapping, uses xBaseJ DateField for TIMESTAMP type
				f = new DateField(field.getName());
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				//double mapping, uses xBaseJ NumField for FLOAT and DOUBLE types
				if (length == -1) {
					//use default when field length not defined
					length = defaultNumLength;
				}
				if (decimalPositionCount == -1) {
					//use default when field decimal member not defined
					decimalPositionCount = defaultDecimalCount;
				}
				f = new NumField(field.getName(), length,
								 decimalPositionCount);
				break;
			case Types.INTEGER:
				//integer mapping, uses xBaseJ NumField for INTEGER types
				if (length == -1) {
					//use default integer length when field length not defined
					length = defaultIntLength;
				}
				else {
					length = (length > intLengthLimit) ? intLengthLimit : length;
				}
				f = new NumField(field.getName(), length, 0);
				break;
			case Types.BIGINT:
				//long mapping, uses xBaseJ NumField for BIGINT types
				if (length == -1) {
					//use default long length when field length not defined
					length = defaultLongLength;
				}
				else {
					length = (length <= intLengthLimit) ? defaultLongLength : length;
				}
				f = new NumField(field.getName(), length, 0);
				break;
			case Types.BOOLEAN:
				//boolean mapping, uses xBaseJ LogicalField for BOOLEAN type
				f = new LogicalField(field.getName());
				break;
			case Types.LONGVARCHAR:
				//LONGVARCHAR mapping, uses xBaseJ MemoField for LONGVARCHAR type
				f = new MemoField(field.getName());
				break;
			default:
				//default mapping, uses xBaseJ CharField for any type, uses
				//defaultCharLength = 20 when field length not defined
				if (length == -1) {
					length = defaultCharLength;
				}
				f = new CharField(field.getName(), length);
		}
		//Field object for xBaseJ
		return f;
	}

	public Object getJDBCObject(StoreFieldIF field, String value) throws
		StoreException {
		/* parse field value for empty cases */
		if (value.trim().length() == 0) {
			if (schema.emptyAsNull ||
				(!schema.emptyAsNull && field.getSQLType() != Types.LONGVARCHAR &&
				 field.getSQLType() != Types.VARCHAR)) {
				return null;
			}
		}
		if (field.getSQLType() == Types.TIMESTAMP) {
			try {
				synchronized (dateFormat) {
					return dateFormat.parse(value.trim());
				}
			}
			catch (ParseException e) {
				return null;
			}
		}
		else if (field.getSQLType() == Types.INTEGER) {
			try {
				return new Integer(value.trim());
			}
			catch (NumberFormatException e) {
				return null;
			}
		}
		else if (field.getSQLType() == Types.BIGINT) {
			try {
				return new Long(value.trim());
			}
			catch (NumberFormatException e) {
				return null;
			}
		}
		else if (field.getSQLType() == Types.FLOAT) {
			try {
				return new Float(value.trim());
			}
			catch (NumberFormatException e) {
				return null;
			}
		}
		else if (field.getSQLType() == Types.DOUBLE) {
			try {
				return new Double(value.trim());
			}
			catch (NumberFormatException e) {
				return null;
			}
		}
		else if (field.getSQLType() == Types.BOOLEAN) {
			if ((value.equalsIgnoreCase("T") || value.equalsIgnoreCase("Y"))) {
				return new Boolean(true);
			}
			else {
				return new Boolean(false);
			}
		} else if (field.getSQLType() == Types.LONGVARCHAR) {
			return new MemoType(value);
		}
		return schema.rightTrimStrings ? StringUtils.rightTrim(value) : value;
	}

	public String getDBFObject(StoreFieldIF field, Object value) {
		/* parse field value for empty cases */
		if (value == null) {
			if (schema.padChar != '\u0000' && (field.getSQLType() == Types.VARCHAR ||
										 field.getSQLType() == Types.
										 LONGVARCHAR)) {
				return padOrTruncate("", field.getLength(), ' ');
			}
			else {
				return "";
			}
		}
		if (field.getSQLType() == Types.TIMESTAMP) {
			synchronized (dateFormat) {
				return dateFormat.format((Date) value);
			}
		}
		else if (field.getSQLType() == Types.BOOLEAN) {
			if (((Boolean) value).booleanValue()) {
				return "T";
			}
			else {
				return "F";
			}
		}
		else if (field.getSQLType() == Types.DOUBLE ||
				 field.getSQLType() == Types.FLOAT) {
			StringBuffer pattern = new StringBuffer("0");
			for (int i = 0; i < field.getDecimalCount(); i++) {
				if (i == 0) {
					pattern.append(".");
				}
				pattern.append("0");
			}
			DecimalFormat format = new DecimalFormat(pattern.toString(), decimalSymbols);
			return format.format(value);
		} else if((field.getSQLType() == Types.VARCHAR || field.getSQLType()
			 ==
			 Types.LONGVARCHAR) && (schema.padChar!='\u0000')) {
			 return padOrTruncate (value.toString(), field.getLength(), schema.padChar);
		}
		return value.toString();
	}

	public void putDBFObject(StoreFieldIF field, Field dbfField, Object value) throws
		Exception {
		/* parse field value for empty cases */
		if (value == null) {
			if (schema.padChar != '\u0000' && (field.getSQLType() == Types.VARCHAR ||
										 field.getSQLType() == Types.
										 LONGVARCHAR)) {
				dbfField.put(padOrTruncate("", field.getLength(), ' '));
			}
			else {
				dbfField.put("");
			}
		}
		else if (field.getSQLType() == Types.INTEGER) {
			NumField f = (NumField) dbfField;
			f.put(((Integer) value).intValue());
		}
		else if (field.getSQLType() == Types.BIGINT) {
			NumField f = (NumField) dbfField;
			f.put(((Long) value).longValue());
		}
		else if (field.getSQLType() == Types.TIMESTAMP) {
			synchronized (dateFormat) {
				dbfField.put(dateFormat.format((Date) value));
			}
		}
		else if (field.getSQLType() == Types.BOOLEAN) {
			LogicalField f = (LogicalField) dbfField;
			f.put(((Boolean) value).booleanValue());
		}
		else if (field.getSQLType() == Types.DOUBLE ||
				 field.getSQLType() == Types.FLOAT) {
			StringBuffer pattern = new StringBuffer("0");
			for (int i = 0; i < field.getDecimalCount(); i++) {
				if (i == 0) {
					pattern.append(".");
				}
				pattern.append("0");
			}
			DecimalFormat format = new DecimalFormat(pattern.toString(),
				decimalSymbols);
			dbfField.put(format.format(value));
		}
		else {
			dbfField.put(padOrTruncate(value.toString(), field.getLength(),
									  schema.padChar));
		}
	}

	private static String padOrTruncate(String str, int len, char pad) {
		if (len <= 0) {
			return str;
		}
		StringBuffer sbuf = new StringBuffer(str);
		if (str != null && str.length() > len) {
			return str.substring(0, len);
		}
		while (sbuf.length() < len) {
			sbuf.append(pad);
		}
		return sbuf.toString();
	}

	/**
	 * Open table for reading
	 * @return table reader object
	 * @throws StoreException If some error occurred
	 */
	public StoreTableReaderIF getReader() throws StoreException{
		return new DBFTableReader(this);
	}

	/**
	 * Creates the table file with the given fields
	 * @param storeFields driver independent fields array for new table
	 * @throws StoreException If some error occurred
	 */
	public void create(StoreFieldIF[] storeFields) throws StoreException {
		if (directoryManager.exists(filePath)) {
			throw new StoreException(StringTable[2] + filePath + StringTable[3]);
		}
		try {
			directoryManager.createFile(filePath);
		}
		catch (Exception e) {
			throw new StoreException(StringTable[4] +
									 filePath + "");
		}
		(new DBFTableWriter(this, storeFields)).close();
	}

	/**
	 * Opens table for writing
	 * @param storeFields fields array for new created table
	 * @return table writer
	 * @throws StoreException If some error occurred
	 */
	public StoreTableWriterIF getWriter(StoreFieldIF[] storeFields) throws
		StoreException{
		return new DBFTableWriter(this, storeFields);
	}

	/**
	 * Return table name.
	 * @return table name
	 */
	public String getName() {
		return filePath;
	}

	/**
	 * Define is this table read-only
	 * @return true if table read-only or false againstwise
	 */
	public boolean isReadOnly() {
		return false;
	}

	/**
	 * Define is this table supports cell update operation
	 * @return false
	 */
	public boolean supportsUpdate() {
		return false;
	}

	/**
	 * Returns table specific properties
	 * @return table specific properties
	 */
	public Properties getTableProperties() {
		return null;
	}
}
