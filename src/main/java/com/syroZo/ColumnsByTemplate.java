/*
 * Matches a record's columns against a template rather than computing a value. exec keeps each
 * column whose correspondsTemplate accepts the template and stores the column and its value in two
 * parallel vectors, then returns null. Callers must read matchedColumns and matchedValues after
 * calling exec. collectValues reports the node under both COLLECT_OPERANDS and COLLECT_TEMPLATES.
 */
package com.syroZo;

import java.util.Vector;

/**
 * Columns enumeration by template
 **/

class ColumnsByTemplate extends Expression
{
  String name = labels[1];
  String alias = labels[1];

  String template = null;
  /**
   * Position i here pairs with position i in matchedColumns; both vectors are replaced on every
   * exec call.
   */
  Vector matchedValues = null;
  Vector matchedColumns = null;
  public ColumnsByTemplate()
  {
  	// The no-argument form leaves template null and clears the alias.
  	alias = "";
  }

  public ColumnsByTemplate(String template)
  {
    this.template = template;
    // The alias is the template text followed by a fixed label suffix.
    alias = template + labels[2];
  }

  public String getName()
  {
    return name;
  }

  public String getAlias()
  {
    return alias;
  }

  public void setAlias(String alias)
  {
    this.alias = alias;
  }

  Vector collectValues(int what) {
    Vector result;
    if (outsideFunc == null) {
      result = new Vector();
    }
    else {
      result = outsideFunc.collectValues(what);
    }
    switch (what) {
      case COLLECT_OPERANDS:
				result.add(this);
				break;
      case COLLECT_TEMPLATES:
				result.add(this);
        break;
    }
    return result;
  }

  public Value exec(SQLTable t, Record r) throws Exception
  {
    matchedValues = new Vector();
    matchedColumns = new Vector();

    // The same index i is used for getColumn and getValue, so a record must keep its columns and
    // values in matching order.
    for(int i = 0; i< r.getRecordColumns().size(); i++){
      Column c = r.getColumn(i);
      if(c.correspondsTemplate(template, "")){
        Value v = r.getValue(i);
        matchedValues.add(v);
        matchedColumns.add(c);
      }
    }
    // Fails when nothing matches. The message includes the template text only when the template is
    // non-null.
    if(matchedColumns.size() == 0){
      throw new SQLEngineException(labels[0]+ (template==null?"":template+"") + "");
    }
    return null;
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
	  		case 0:  k = 39;  break;
	  		case 1:  k = 59;  break;
	  		case 2:  k = 95;  break;
	  		case 3:  k = 78;  break;
			  default: k = 27;
			}
	  	chars0[i] = (char) (chars0[i] ^ k);
	  }
   	buf[0] = (new String(chars0)).intern();
		for (int i = 0, len = chars1.length; i < len; i ++) {
			char k = 0;
	  	switch (i % 5) {
	  		case 0:  k = 39;  break;
	  		case 1:  k = 59;  break;
	  		case 2:  k = 95;  break;
	  		case 3:  k = 78;  break;
			  default: k = 27;
			}
	  	chars1[i] = (char) (chars1[i] ^ k);
	  }
   	buf[1] = (new String(chars1)).intern();
		for (int i = 0, len = chars2.length; i < len; i ++) {
			char k = 0;
	  	switch (i % 5) {
	  		case 0:  k = 39;  break;
	  		case 1:  k = 59;  break;
	  		case 2:  k = 95;  break;
	  		case 3:  k = 78;  break;
			  default: k = 27;
			}
	  	chars2[i] = (char) (chars2[i] ^ k);
	  }
   	buf[2] = (new String(chars2)).intern();
	  labels = buf;
  }

}
