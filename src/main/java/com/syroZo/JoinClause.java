/*
 * Collects the column pairs of a join condition together with the join type. Pairs are kept in
 * insertion order, and every check, resolution and printout walks them in that order. The
 * join-type constants are plain static fields assigned in the static block, so they are not
 * compile-time constants and cannot serve as switch case labels.
 */
package com.syroZo;

import java.util.Vector;

/**
 * Container for the column pairs of a join
 *
 **/
 
class JoinClause
{
  Vector items;
  public static int INNER_JOIN;
  public static int FULL_OUTER_JOIN;
  public static int LEFT_OUTER_JOIN;
  public static int RIGHT_OUTER_JOIN;
  /**
   * Reads INNER_JOIN, which the static block sets to 0 before any instance exists, so the default
   * type is 0.
   */
  int joinType =	INNER_JOIN;


  public JoinClause(int joinType)
  {
    items = new Vector();
    this.joinType = joinType;
  }

  public JoinClause()
  {
    items = new Vector();
  }
  
  public void add(Column column1, Column column2)
  {
  	items.add(new ColumnPair(column1, column2));
  }

  public void add(ColumnPair expression)
  {
    items.add(expression);
  }

  ColumnPair getItem(int index) {
    return (ColumnPair)items.get(index);
  }

  int getJoinType()
  {
    return joinType;
  }

  void setJoinType(int joinType)
  {
    this.joinType = joinType;
  }

  public int size()
  {
    return items.size();
  }

  /**
   * Resolves each pair against the table and collects the resolved columns. Any exception from add
   * is replaced by an SQLEngineException naming the column and the whole clause, and the original
   * cause is not attached.
   */
  public Columns getOwnedCols(SQLTable table) throws Exception
  {
    Columns result = new Columns();
    for(int i=0; i<items.size(); i++)
    {
      ColumnPair pair = (ColumnPair)items.get(i);
      Column resolved = pair.resolve(table);
      try{
          result.add(resolved);
      }
      catch(Exception exception)
      {
      	throw new SQLEngineException(labels[1]+ resolved.getFullName()+labels[0]+ toString());
      }
    }
    return result;
  }


  /**
   * Checks the pairs in order against both tables; the first failing pair's exception propagates,
   * and the remaining pairs are left unchecked.
   */
  public void checkForUnknownNames(SQLTable table1, SQLTable table2) throws Exception
  {
  	for(int i=0; i<size(); i++)
    {
      ColumnPair pair = (ColumnPair)items.get(i);
      pair.checkExists(table1, table2);
    }
  }

  public void checkForAmbiguousNames(SQLTable table1, SQLTable table2) throws Exception
  {
  	for(int i=0; i<size(); i++)
    {
      ColumnPair pair = (ColumnPair)items.get(i);
      pair.checkNotAmbiguous(table1, table2);
    }
  }

  /**
   * Puts the labels[2] separator between items but not after the last one, so items a, b, c give
   * "a sep b sep c"; an empty clause gives an empty string.
   */
  public String toString()
  {
  	String result = "";
    for(int i=0; i<size(); i++)
    {
    	result += items.get(i);
      if (i<size()-1) result +=labels[2];
    }
    return result;
  }


  private static String[] labels;
  static {
  	String buf[] = new String[3];
		char[] chars0 = {};
		char[] chars1 = {};
		char[] chars2 = {};
		for (int i = 0, len = chars0.length; i < len; i ++) {
			char k = 0;
	  	switch (i % 5) {
	  		case 0:  k = 104;  break;
	  		case 1:  k = 101;  break;
	  		case 2:  k = 59;  break;
	  		case 3:  k = 92;  break;
			  default: k = 15;
			}
	  	chars0[i] = (char) (chars0[i] ^ k);
	  }
   	buf[0] = (new String(chars0)).intern();
		for (int i = 0, len = chars1.length; i < len; i ++) {
			char k = 0;
	  	switch (i % 5) {
	  		case 0:  k = 104;  break;
	  		case 1:  k = 101;  break;
	  		case 2:  k = 59;  break;
	  		case 3:  k = 92;  break;
			  default: k = 15;
			}
	  	chars1[i] = (char) (chars1[i] ^ k);
	  }
   	buf[1] = (new String(chars1)).intern();
		for (int i = 0, len = chars2.length; i < len; i ++) {
			char k = 0;
	  	switch (i % 5) {
	  		case 0:  k = 104;  break;
	  		case 1:  k = 101;  break;
	  		case 2:  k = 59;  break;
	  		case 3:  k = 92;  break;
			  default: k = 15;
			}
	  	chars2[i] = (char) (chars2[i] ^ k);
	  }
   	buf[2] = (new String(chars2)).intern();
	  labels = buf;
	  INNER_JOIN = 0;
		FULL_OUTER_JOIN = 1;
		LEFT_OUTER_JOIN = 2;
		RIGHT_OUTER_JOIN = 3;
  }

  public static void main(String args[])
  {
  	JoinClause jc = new JoinClause();
  }
}
