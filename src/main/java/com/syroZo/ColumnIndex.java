package com.syroZo;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * List of columns with an index by column name for fast search.
 */
class ColumnIndex
{
  private Hashtable nameIndex;
  private List columns;
  private String tableName;
  private final Columns owner;

  ColumnIndex(Columns owner)
  {
    this.owner = owner;
    nameIndex = new Hashtable();
    columns = new Vector();
  }

  /**
   * Set table name of the index and pass it to all columns
   */
  void setTableName(String tn)
  {
    tableName = tn.toLowerCase();
    int len = size();
    for (int i = 0; i < len; i++) {
    	Column c = getColumn(i);
      c.setTableName(tn);
    }
  }

  /**
   * Returns i-th column
   */
  Column getColumn(int index)
  {
    return (Column)columns.get(index);
  }

  /**
   * Finds column with given name, or null if there is none.
   */
  Column findColumn(Column c) throws SQLEngineException
  {
    int ci = findColumnIndex(c);
    if (ci == -1) return null;
    return getColumn(ci);
  }

  /**
   * Add all columns from another Columns object
   */
  void addColumns(Columns c, boolean checkDuplicates) throws SQLEngineException
  {
    for (int i = 0; i < c.size(); i++)
      addColumn(c.get(i), checkDuplicates);
  }

  /**
   * Put a single column
   * @param c Column  to add
   * @param checkDuplicates boolean
   * @throws SQLEngineException if duplicates found and checkDuplicates is true.
   */
  void addColumn(Column c, boolean checkDuplicates) throws SQLEngineException
  {
  	if (!checkDuplicates || findColumnIndex(c) == -1)  {
  		int i = columns.size();
  		columns.add(c);
  		if (!nameIndex.containsKey(c.getName()))  {
  			Vector v = new Vector();
  			v.add(new ColumnEntry(this, c, i));
  			nameIndex.put(c.getName(), v);
	    }
	    else {
	      Vector v = (Vector)nameIndex.get(c.getName());
	      v.add(new ColumnEntry(this, c, i));
	    }
	  }
    else {
    	throw new SQLEngineException(strings[2]
                                +c.getFullName());
    }
  }

  int findColumnIndex(String name) throws SQLEngineException
  {
  	int pi = name.indexOf(".");
  	if (pi > 0) {
  		String cName = name.substring(pi + 1);
  		String tName = name.substring(0, pi);
  		return findColumnIndex(new Column(cName, tName));
  	}
  	else
  		return findColumnIndex(new Column(name));
  }

  /**
   * Search column index among the columns with the same name
   */
  int findColumnIndex(Column c) throws SQLEngineException
  {
    Vector v = (Vector)nameIndex.get(c.getName());
    if (v == null) return -1;
    int len = v.size();
    for (int i = 0; i < len; i++)  {
      ColumnEntry ce = (ColumnEntry)v.get(i);
      if (ce.column.equals(c))  {
        return ce.index;
      }
    }
    return -1;
  }

  /**
    Make a new index holding clones of all columns
  */
  public ColumnIndex cloneColumnsHash()
  {
    ColumnIndex result = new ColumnIndex(owner);
    for (int i = 0; i < size(); i++) {
    	Column curr = getColumn(i);
      try {
        result.addColumn((Column)curr.clone(), false);
      }
      catch (SQLEngineException e) {
      } // duplicates are not checked here
    }
    return result;
  }

  public String toString()
  {
    int rows = columns.size();
    String s = strings[0];

    for (int i = 0; i < rows; i++)  {
    	Column curr = getColumn(i);
      s += i + "\t" + curr.getName() + "\t" + curr.getTableName() + "\t" + curr.getKind()
          + "\t" + strings[1] + "\t" + 0 + "\n";
    }
    return s;
  }

  List getColumns()
  {
    return columns;
  }

  void clear()
  {
    columns.clear();
    nameIndex.clear();
  }

  int size()
  {
    return columns.size();
  }

  private static String[] strings;
  static {
  	String buf[] = new String[3];
		char[] chars0 = {};
		char[] chars1 = {};
		char[] chars2 = {};
		for (int i = 0, len = chars0.length; i < len; i ++) {
			char k = 0;
	  	switch (i % 5) {
	  		case 0:  k = 15;  break;
	  		case 1:  k = 57;  break;
	  		case 2:  k = 23;  break;
	  		case 3:  k = 62;  break;
			  default: k = 97;
			}
	  	chars0[i] = (char) (chars0[i] ^ k);
	  }
   	buf[0] = (new String(chars0)).intern();
		for (int i = 0, len = chars1.length; i < len; i ++) {
			char k = 0;
	  	switch (i % 5) {
	  		case 0:  k = 15;  break;
	  		case 1:  k = 57;  break;
	  		case 2:  k = 23;  break;
	  		case 3:  k = 62;  break;
			  default: k = 97;
			}
	  	chars1[i] = (char) (chars1[i] ^ k);
	  }
   	buf[1] = (new String(chars1)).intern();
		for (int i = 0, len = chars2.length; i < len; i ++) {
			char k = 0;
	  	switch (i % 5) {
	  		case 0:  k = 15;  break;
	  		case 1:  k = 57;  break;
	  		case 2:  k = 23;  break;
	  		case 3:  k = 62;  break;
			  default: k = 97;
			}
	  	chars2[i] = (char) (chars2[i] ^ k);
	  }
   	buf[2] = (new String(chars2)).intern();
	  strings = buf;
  }
}
