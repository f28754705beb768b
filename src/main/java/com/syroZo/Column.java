/*
 * Describes one column of a table or query result: its upper-cased name, its optional table name,
 * its Value kind and size, and, for kinds past DATE, the Java class that picks the JDBC type.
 * Kinds map to java.sql.Types in both directions through one shared array, and equality lets an
 * unqualified column match a qualified one.
 */
package com.syroZo;

import java.sql.Types;

import velvinex.database.types.MemoType;

/**
 * A column: name and table name (upper case), kind (a Value type), length and decimals.
 */
public class Column implements Cloneable {
	String name;
	String tableName;
	int kind = Value.STRING;
	int length = -1;
	int decimalCount = -1;
	Class columnClass = null;

	public Column(String name) {
		this(name, null);
	}
	public Column(String name, String tableName) {
		this.name = name.toUpperCase();
		setTableName(tableName);
	}

	public String getName() {
		return name;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName == null ? null : tableName.toUpperCase();
	}
	public String getFullName() {
		return tableName == null ? name : tableName + "." + name;
	}
	public int getKind() {
		return kind;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public int getDecimalCount() {
		return decimalCount;
	}
	public void setDecimalCount(int decimalCount) {
		this.decimalCount = decimalCount;
	}
	public void setColumnClass(Class columnClass) {
		this.columnClass = columnClass;
	}

	// java.sql.Types of the kinds STRING to DATE
	private static final int[] SQL_TYPES = { Types.VARCHAR, Types.INTEGER, Types.BIGINT, Types.FLOAT, Types.DOUBLE,
			Types.TIMESTAMP };

	public int getSQLType() {
		// Kinds STRING to DATE index SQL_TYPES directly, so DATE gives TIMESTAMP; later kinds are
		// told apart by columnClass.
		if (kind <= Value.DATE) {
			return SQL_TYPES[kind];
		}
		if (columnClass == Boolean.class) {
			return Types.BOOLEAN;
		}
		return columnClass == MemoType.class ? Types.LONGVARCHAR : Types.JAVA_OBJECT;
	}

	public static int getKindFromSQLType(int sqlType) {
		// Searches from DATE downward and stops above STRING, so VARCHAR and any type not in the
		// array both give STRING, while Types.DOUBLE gives DOUBLE.
		for (int kind = Value.DATE; kind > Value.STRING; kind--) {
			if (SQL_TYPES[kind] == sqlType) {
				return kind;
			}
		}
		return Value.STRING;
	}

	// table names must agree only where both are known
	public boolean equals(Object o) {
		if (!(o instanceof Column)) {
			return false;
		}
		Column c = (Column) o;
		// For example NAME equals CITY.NAME, while CITY.NAME and TOWN.NAME differ.
		return name.equals(c.name) && (tableName == null || c.tableName == null || tableName.equals(c.tableName));
	}
	public int hashCode() {
		// Hashes the name alone, because equal columns may differ in whether their table name is
		// known.
		return name.hashCode();
	}

	boolean correspondsTemplate(String template, String s) {
		return template == null || template.equalsIgnoreCase(tableName);
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}
}
