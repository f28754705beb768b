package com.syroZo;

import java.util.Set;

/**
 * The CREATE_AS_SELECT statement defines a new table based on a sub-query.
 * The new table's columns are the columns of the sub-query result.
 */
class CreateTableAs extends DML {
	private String tableName;
	private SQL query = null;
    
	// tableName:同select(query)联合组成创建表的命令
	CreateTableAs(String tableName, SQL query) { 
        this.query=query;
        this.tableName=tableName;
    }
	
    void execute(Catalog catalog) throws Exception {
    	// 查询得到一个table
        SQLTable t=catalog.executeQuery(query);

        // 将table的Columns复制到一个新表中
        Columns newTableCols=t.getColumns();
        SQLTable newTable=new SQLTable(newTableCols);
        newTable.copyFrom(newTableCols,t);

        catalog.registerTable(newTable,tableName);
        catalog.setRowProcessedCount(newTable.getRowCount());
    }

    public String getPrimaryTableName() {
        return tableName;
    }

    public Set getUsedTableNames() {
        Set names = query.getUsedTableNames();
        names.add(tableName);
        return names;
    }
}
