/*
 * Bridges the store framework and the in-memory SQLTable model by converting store fields to
 * Columns and back, and record value arrays in either direction. The getSQLTable methods read a
 * whole store table through its reader into a new SQLTable. pumpSQLTable adds records to an
 * existing SQLTable. saveSQLTable and appendStoreTable write SQLTable rows back through a store
 * writer. Value conversion swaps null for NullValue when reading from the store, and NullValue for
 * null when writing to it.
 */
package velvinex.database;

import com.syroZo.Column;
import com.syroZo.Columns;
import com.syroZo.NullValue;
import com.syroZo.Record;
import com.syroZo.SQLTable;

import java.sql.Types;

import velvinex.database.types.MemoType;

public class DefaultSQLTableAdapter implements SQLTableAdapterIF  {
  private static final String[] classNames = {"".intern(), "".intern()};
 
  
  public static StoreFieldIF convertColumn2Field(Column c) {
    DefaultStoreField sf = new DefaultStoreField(c.getName(), c.getSQLType());
    sf.setLength(c.getLength());
    sf.setDecimalCount(c.getDecimalCount());
    return sf;
  }

  public static Column convertField2Column(StoreFieldIF sf) {
    Column c = new Column(sf.getName());
    // BOOLEAN and LONGVARCHAR both get kind 11 and are told apart only by their column class.
    // Every other SQL type takes its kind from Column.getKindFromSQLType.
    if (sf.getSQLType() == Types.BOOLEAN) {
      c.setKind(11);
      c.setColumnClass(Boolean.class);
    }
    else if (sf.getSQLType() == Types.LONGVARCHAR) {
      c.setKind(11);
      c.setColumnClass(MemoType.class);
    }
    else {
      c.setKind(Column.getKindFromSQLType(sf.getSQLType()));
    }
    c.setLength(sf.getLength());
    c.setDecimalCount(sf.getDecimalCount());

    return c;
  }

  /**
   * Each array slot keeps its column's position, and convertObjects relies on this to pair every
   * value with its field by index.
   */
  public static StoreFieldIF[] convertColumns2Fields(Columns cs) {
    StoreFieldIF[] sfs = new StoreFieldIF[cs.size()];
    for (int i = 0; i < cs.size(); i++) {
      sfs[i] = DefaultSQLTableAdapter.convertColumn2Field(cs.get(i));
    }
    return sfs;
  }

  public static Columns convertFields2Columns(StoreFieldIF[] sfs) throws
      Exception {
    Columns cs = new Columns();
    for (int i = 0; i < sfs.length; i++) {
      cs.add(DefaultSQLTableAdapter.convertField2Column(sfs[i]));
    }
    return cs;
  }

  /**
   * With raw2sql true, null becomes NullValue; with false, NullValue becomes null; any other value
   * passes through unchanged. The sf array must be at least as long as raw, or indexing it throws.
   */
  public static Object[] convertObjects(Object[] raw, StoreFieldIF[] sf,
                                        boolean raw2sql) throws Exception {
    Object[] ret = new Object[raw.length];
    for (int i = 0; i < raw.length; i++) {
      ret[i] = convertValue(raw[i], sf[i], raw2sql);
    }
    return ret;
  }

  /**
   * Every record is read and inserted. The reader is closed in the finally block, even when a
   * conversion or insert throws.
   */
  public static SQLTable getSQLTable(StoreTableIF table) throws Exception {
    StoreTableReaderIF reader = table.getReader();
    StoreFieldIF[] fields = reader.getFields();
    Columns columns = convertFields2Columns(fields);
    SQLTable ret = new SQLTable(columns);
    StoreRecordIF record = null;
    try {
      while ( (record = reader.nextRecord()) != null) {
        ret.insert(columns,
                   convertObjects(record.getObjects(), fields, true));
      }
    } finally {
      reader.close();
    }
    return ret;
  }

  
  
  public static SQLTable getSQLTable(StoreTableIF table, int rowsCount)
      throws Exception {
    StoreTableReaderIF reader = table.getReader();
    StoreFieldIF[] fields = reader.getFields();
    Columns columns = convertFields2Columns(fields);
    // Unlike the single-argument overload, this one passes rowsCount to the SQLTable constructor;
    // reading and closing work the same way.
    SQLTable ret = new SQLTable(columns, rowsCount);
    StoreRecordIF record = null;
    try {
      while ( (record = reader.nextRecord()) != null) {
        ret.insert(columns,
                   convertObjects(record.getObjects(), fields, true));
      }
    } finally {
      reader.close();
    }
    return ret;
  }

  /**
   * <p>Copy (pump) data from source table into an existing table in memory</p>
   *
   * @param ret SQLTable
   * @param reader StoreTableReaderIF
   * @param fields StoreFieldIF[]
   * @throws Exception
   */
  public static void pumpSQLTable(SQLTable ret, StoreTableReaderIF reader,
                                  StoreFieldIF[] fields) throws Exception {
    // The caller supplies the reader and closes it, because this method does not close it. Rows
    // are inserted without a column list, so the values must follow the order of ret's columns.
    StoreRecordIF record = null;
    while ( (record = reader.nextRecord()) != null) {
      ret.insert(convertObjects(record.getObjects(), fields, true));
    }

  }

  /**
   * Save an <code>SQLTable</code> into an underlying store (file)
   * @param table SQLTable
   * @param toTable StoreTableIF
   */
  public static void saveSQLTable(SQLTable table, StoreTableIF toTable) throws
      Exception {
    StoreTableWriterIF writer = toTable.
        getWriter(convertColumns2Fields(table.getColumns()));
    Record r;
    // Resets the cursor so that every row is written, starting with the first.
    table.beforeFirst();
    try {
      while (table.hasNext()) {
        r = table.next();
        // Each row is sent as its own one-element batch with record ID -1. The writer is closed in
        // the finally block, whatever happens.
        writer.insertRecords(new StoreRecordIF[] {getStoreRecord( -1, r)});
      }
    } finally {
      writer.close();
    }
  }

  /**
   * Append the last <code>numRecords</code> rows of an <code>SQLTable</code>
   * to an underlying store
   * @param table SQLTable
   * @param to StoreTableIF
   * @param numRecords int
   */
  public static void appendStoreTable(SQLTable table, StoreTableIF to,
                                      int numRecords) throws Exception {
    StoreRecordIF[] records = new StoreRecordIF[numRecords];
    StoreTableWriterIF writer = to.getWriter(null);
    int size = table.getRowCount();
    // For example, with 10 rows and numRecords 3, startRec is 7, so rows 7 to 9 fill records[0] to
    // records[2] and go out in one insertRecords call.
    int startRec = table.getRowCount() - numRecords;
    try {
      for (int i = startRec; i < size; i++) {
        records[i - startRec] = getStoreRecord( -1, table.getRecord(i));
      }
      writer.insertRecords(records);
    } finally {
      writer.close();
    }
  }

  public static StoreRecordIF getStoreRecord(int recID, Record r) throws
      Exception {
    // Fields come from the record's own columns, so each record carries its own layout rather than
    // the table's.
    StoreFieldIF[] fields = convertColumns2Fields(r.getRecordColumns());
    DefaultStoreRecord ret = new DefaultStoreRecord(fields,
                                convertObjects(r.getRecordObjects(),
                                               fields, false));
    ret.setID(recID);
    return ret;
  }

  /**
   *
   * @param record StoreRecordIF
   * @return Record
   * @throws Exception
   */
  public static Record getSQLTableRecord(StoreRecordIF record) throws
      Exception {
    Columns c = convertFields2Columns(record.getFields());
    // Converts with raw2sql true, so null store values turn into NullValue inside the returned
    // Record.
    Object[] o = convertObjects(record.getObjects(), record.getFields(), true);
    Record ret = new Record(c, o);
    return ret;
  }

  private static Object convertValue(Object o, StoreFieldIF field, boolean raw2sql) throws
      Exception {
    if (raw2sql && o == null) {
      return NullValue.getNullValue();
    }
    if (!raw2sql && o instanceof NullValue) {
      return null;
    }
    return o;
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      // Rethrows the checked ClassNotFoundException as an Error, so callers need no catch clause.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
