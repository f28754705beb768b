/*
 * Orders raw table rows by a list of sort keys, each given as a column or as a 1-based position.
 * The constructor resolves every key to a column position and its direction. compare wraps both
 * rows as Records and compares key by key until one differs.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Comparator;

class OrderComparator implements Comparator {
    private Columns columns=null;
    private int[] positions=null;
    private boolean[] ascending=null;
    /**
     * Comparator.compare cannot throw checked exceptions, so a failure during comparison is
     * recorded here and compare returns 0; callers read this after sorting.
     */
    String errorMessage=null;
    
    private static String[] messages = new String[]{decode(""), decode("")};

    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 48;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
    
    /**
     * isByPosition applies to the whole SortItems, so every key is treated either as a position or
     * as a column name.
     */
    OrderComparator(SQLTable table,SortItems sortBy) throws Exception {
        columns=table.getColumns();
        
        positions=new int[sortBy.size()];
        ascending=new boolean[sortBy.size()];
        for(int i=0;i<positions.length;i++){
            ascending[i]= sortBy.get(i).ascending;
            if(sortBy.isByPosition()){
                // Positions are 1-based: index 1 maps to column 0, and index 0 or anything above
                // the column count throws.
                int colNo=sortBy.get(i).index -1;
                if(colNo<0||colNo>=columns.size()){
                    throw new SQLEngineException(messages[1]+ sortBy.get(i).index +messages[0]);
                }
                positions[i]=colNo;
            }else{
                // The column is looked up by getColumnPos; no range check is made on the result
                // here.
                positions[i]=columns.getColumnPos(sortBy.get(i).column);
            }
        }
    }
    
    public boolean equals(Object obj) {
        return this==obj;
    }
    
    public int compare(Object arg1, Object arg2) {
        Value v1,v2;
        // Each argument must be an ArrayList row laid out in the table's column order.
        Record r1=new Record(columns,(ArrayList)arg1);
        Record r2=new Record(columns,(ArrayList)arg2);
        int result=0;
        
        for(int i=0;i<positions.length;i++){
            boolean ascd=ascending[i];
            
            try {
                v1=r1.getValue(positions[i]);
                v2=r2.getValue(positions[i]);
                
                if(v1.isNull()&&v2.isNull()){
                    // The null checks return before the direction is applied, so rows with nulls
                    // stay at the end even for descending keys.
                    continue;   //  two NULLs: the next key decides
                }else if(v2.isNull()){
                    return -1;  //  NULL always sorts last
                }else if(v1.isNull()){
                    return 1;
                }
                
                result=v1.compareTo(v2);
            } catch (Exception e) {
            	errorMessage = e.getMessage();
                return 0;
            }
            
            // Only a non-zero result is negated for a descending key. The loop stops at the first
            // key that differs; if every key ties, the result is 0.
            if (result != 0) {
            	if (!ascd)
                	result = -result;
            	break;
        	}
        }
        return result;
    }

}
