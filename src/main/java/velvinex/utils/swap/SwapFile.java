/*
 * Stores fixed-length rows of typed values in one file on disk and keeps the count of live rows in
 * memory. Each row is one marker byte followed by each field's bytes, at a width set by its SQL
 * type, so the row length follows from the field list alone. New rows are appended through a
 * buffered output stream. Sequential reads use a buffered input stream, while indexed reads,
 * updates and deletion marks use a RandomAccessFile on the same file; flush runs before random
 * access so that appended bytes are in the file. Removals are only queued until pack marks them,
 * and after that the logical indexes of later rows shift down.
 */
package velvinex.utils.swap;

import com.syroZo.NullValue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import velvinex.database.DefaultStoreField;
import velvinex.database.DefaultStoreRecord;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.types.MemoType;
import velvinex.utils.ConversionUtils;
import velvinex.utils.FileUtils;

public class SwapFile 
{
	/**
	 * Every row starts with one of these marker bytes; seekRecord, markRecordsDeleted and
	 * parseRecord treat any byte other than the deleted marker as a live row.
	 */
	private static final byte deletedMarker = (byte) '1';
	private static final byte activeMarker  = (byte) '0';
	/**
	 * Byte patterns written in place of a null or NullValue for fixed-size types; readField
	 * compares raw bytes against these same arrays to return null, and TIMESTAMP shares the long
	 * pattern.
	 */
	protected static final byte[] 
	    nullIntBytes     = new byte[] {-128, 0, 0, 0},
		nullLongBytes    = new byte[] {-128, 0, 0, 0, 0, 0, 0, 0},
		nullFloatBytes   = new byte[] {0, 0, 0, 1},
		nullDoubleBytes  = new byte[] {0, 0, 0, 0, 0, 0, 0, 1},
		nullBooleanBytes = new byte[] {'d'};
	/**
	 * Zero-filled array that newBuffer hands out for null strings of the maximum size; it is only
	 * ever written out, never changed.
	 */
	private byte[] blankStringBytes = new byte[SwapManager.maxStringSize];
	protected String fileName;
	protected StoreFieldIF[] fields=null;
	protected String charset = Charset.defaultCharset().name();
	/**
	 * Bytes per row, summed by computeRecordLength; every seek multiplies a slot number by it.
	 */
	private int recordLength=0;
	/**
	 * Live rows: rows added minus rows removed by pack; every index check is bounded by it.
	 */
	int recordCount=0;
	protected static int bufferSize = SwapManager.bufferSize;
	protected int maxStringSize = SwapManager.maxStringSize;
	protected BufferedInputStream  inputStream =null;
	protected BufferedOutputStream outputStream=null;
	private RandomAccessFile randomAccessFile=null;
	/**
	 * Logical indexes queued by removeRecord; the file is untouched until pack.
	 */
	Vector deletedIndexes = new Vector();
	/**
	 * Filled by the static initializer and used for exception messages and main's output.
	 */
	private static String[] strings;
	
	protected SwapFile()			{}
	
	/**
	 * The output stream is opened first so the file exists before the input stream opens it, and
	 * with append false this also empties the file. recordCount starts at zero even in append
	 * mode; cloneSwap sets it after construction.
	 */
	public SwapFile(String fileName,StoreFieldIF[] fields,boolean append) throws Exception
	{
		this.fileName=fileName;
		this.fields  =fields;
		computeRecordLength();
		outputStream = new BufferedOutputStream(new FileOutputStream(fileName,append), bufferSize);
		inputStream  = new BufferedInputStream(new FileInputStream(fileName), bufferSize);
		randomAccessFile = new RandomAccessFile(fileName,"rw");
    }

	
	/**
	 * Fixed widths for numeric, boolean and timestamp types; string types use their declared
	 * length, or maxStringSize when that length is zero or negative; any other type throws.
	 */
	protected int getFieldSize(StoreFieldIF sfif) throws Exception
    {
		switch (sfif.getSQLType()) 
    	{
			case java.sql.Types.BOOLEAN:		return 1;
			case java.sql.Types.INTEGER:	return 4;
			case java.sql.Types.LONGVARCHAR:		return ((sfif.getLength()<=0)?maxStringSize:sfif.getLength());
			case java.sql.Types.VARCHAR:			return ((sfif.getLength()<=0)?maxStringSize:sfif.getLength());
			case java.sql.Types.BIGINT:			return 8;
			case java.sql.Types.FLOAT:			return 4;
			case java.sql.Types.DOUBLE:			return 8;
			case java.sql.Types.TIMESTAMP:			return 8;
			default: throw new Exception(strings[0]);
		}
    }
	/**
	 * Example: INTEGER, VARCHAR of length 10 and DOUBLE give 1 + 4 + 10 + 8 = 23 bytes; it adds to
	 * the current value, so it runs once, from the constructor.
	 */
	private void computeRecordLength() throws Exception
    {
		recordLength++;//deleted Marker
    	for (int i = 0; i < fields.length; i++) 
    	{
    		recordLength += getFieldSize(fields[i]);
		}
    }
	/**
	 * The count rises before the write, and the row stays in the output buffer until flush, so
	 * nextRecord and getRecord only see it after that.
	 */
	public void addRecord(Object[] rec) throws Exception
	{
		recordCount++;
		appendRecord(rec);
	}
	/**
	 * index counts live rows only; seekRecord moves to that row's slot and the rebuilt row, led by
	 * an active marker, overwrites it in place.
	 */
	public void updateRecord(int index,Object[] values) throws Exception
	{
		if (index<0||index>=recordCount)
			throw new ArrayIndexOutOfBoundsException();
		if (index<recordCount)
			seekRecord(index);
		randomAccessFile.write(toRecordBytes(values));
	}
	/**
	 * Only queues the index without checking it; the row stays readable and counted until pack,
	 * where markRecordsDeleted rejects out-of-range values.
	 */
	public void removeRecord(int index)throws Exception 
	{
		deletedIndexes.add(new Integer(index));
	}
	
	/**
	 * Sorting is required because markRecordsDeleted walks the file forward once. Returns the
	 * number of queued indexes, or zero when none were queued; failures come out as UnknownError,
	 * and the deleted slots stay in the file.
	 */
	public int pack() 
	{
		if (deletedIndexes.size()==0)
			return 0;
		Collections.sort(deletedIndexes);
		try 
		{
			markRecordsDeleted(deletedIndexes);
		} catch (Exception e) 
		{
			throw new UnknownError(e.getMessage());
		}
		int ret=deletedIndexes.size();
		recordCount=recordCount-ret;
		deletedIndexes.clear();
		return ret;
	}
	/**
	 * Rows go to the end of the file in call order; values needs at least one entry per field.
	 */
	protected void appendRecord(Object[] values) throws Exception 
    {
		outputStream.write(new byte[]{activeMarker});
    	for (int i = 0; i < fields.length; i++) 
    	{
    		StoreFieldIF sfif = fields[i];
    		Object object = values[i];
    		writeField(outputStream, sfif, object);
		}
    }
	/**
	 * Shared by appendRecord and toRecordBytes, and rows stay aligned only while each case writes
	 * getFieldSize bytes. Null and NullValue become the null patterns or a zero-filled string;
	 * other values are cast to the type's Java class, so a mismatched value throws
	 * ClassCastException.
	 */
	protected void writeField(OutputStream outputStream,StoreFieldIF sfif,Object object)throws Exception 
    {
        switch (sfif.getSQLType()) 
        {
        	case java.sql.Types.BOOLEAN:	
        	    if (object==null||object instanceof NullValue)
        	        outputStream.write(nullBooleanBytes);
        		else outputStream.write(ConversionUtils.booleanToByteArray((Boolean)object));
        		break;
        	// Memo values are stored by their text in a fixed-width slot, the same way as VARCHAR.
        	case java.sql.Types.LONGVARCHAR:		
        		if (object!=null&&!(object instanceof NullValue))
        			writeString(outputStream, ((MemoType)object).getText(),getFieldSize(sfif));
        		else writeString(outputStream,null,getFieldSize(sfif));
        			break;
        	case java.sql.Types.INTEGER:
            {
        		if (object==null||object instanceof NullValue)
        			outputStream.write(nullIntBytes);
        		else outputStream.write(ConversionUtils.intToByteArray((Integer)object));
        		break;
            }	
        	case java.sql.Types.VARCHAR:
        		if (object!=null&&!(object instanceof NullValue))
        			writeString(outputStream, (String)object,getFieldSize(sfif));
        		else writeString(outputStream,null,getFieldSize(sfif));
        		break;
        	case java.sql.Types.BIGINT:	
        		if (object==null||object instanceof NullValue)
        			outputStream.write(nullLongBytes);
        		else outputStream.write(ConversionUtils.longToByteArray((Long)object));
        		break;
        	case java.sql.Types.FLOAT:
        		if (object==null||object instanceof NullValue)
        			outputStream.write(nullFloatBytes);
        		else outputStream.write(ConversionUtils.floatToByteArray((Float)object));
        		break;
        	case java.sql.Types.DOUBLE:
        		if (object==null||object instanceof NullValue)
        			outputStream.write(nullDoubleBytes);
        		else outputStream.write(ConversionUtils.doubleToByteArray((Double)object));
        		break;
        	case java.sql.Types.TIMESTAMP:
        		if (object==null||object instanceof NullValue)
        			outputStream.write(nullLongBytes);
        		else outputStream.write(ConversionUtils.dateToByteArray((Date)object));
        		break;
       		default: throw new Exception(strings[13]+sfif.getSQLType());
        }
    }
	/**
	 * Example with l = 5: "abc" becomes a, b, c, 0, 0, and longer encodings are cut to l bytes;
	 * null writes l zero bytes, which readField turns back into null.
	 */
	protected void writeString(OutputStream outputStream,String s,int l)throws Exception
    {
		if (s==null)
			outputStream.write(newBuffer(l));
		else outputStream.write(Arrays.copyOf(s.getBytes(charset),l));
    }
	/**
	 * Builds a whole row in memory so updateRecord can overwrite its slot with a single write.
	 */
	private byte[] toRecordBytes(Object[] values) throws Exception 
    {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(activeMarker);
    	for (int i = 0; i < fields.length; i++) 
    	{
    		writeField(bos, fields[i], values[i]);
		}
		return bos.toByteArray();
    }
	/**
	 * buf holds exactly one field's bytes, as sliced by parseRecord. Strings read up to the first
	 * NUL char and come back null when the slot starts with one, so an empty string also returns
	 * as null.
	 */
	protected Object readField(StoreFieldIF sfif,byte[] buf)throws Exception
	{
		switch (sfif.getSQLType()) 
    	{
    		case java.sql.Types.BOOLEAN:	
    		{
    		    if (Arrays.equals(buf,nullBooleanBytes))
        			return null;
    		    return ConversionUtils.byteArrayToBoolean(buf);
    		  
    		}
    		case java.sql.Types.INTEGER:
    		{
    			if (Arrays.equals(buf,nullIntBytes))
        			return null;
    			return ConversionUtils.byteArrayToInteger(buf);
    		}	
    		case java.sql.Types.LONGVARCHAR:	
    		{
    		   	String s=trimAtNull(new String(buf,charset));
    		   	if (s==null)
    		   		return null;
    		  	return new MemoType(s);
    		}
    		case java.sql.Types.VARCHAR:			return trimAtNull(new String(buf,charset));
    		case java.sql.Types.BIGINT:	
    		{
    			if (Arrays.equals(buf,nullLongBytes))
        			return null;
    			return ConversionUtils.byteArrayToLong(buf);
    		}
    		case java.sql.Types.FLOAT:
    		{
    			if (Arrays.equals(buf,nullFloatBytes))
        			return null;
    			return ConversionUtils.byteArrayToFloat(buf);
    		}
    		case java.sql.Types.DOUBLE:
    		{
    			if (Arrays.equals(buf,nullDoubleBytes))
        			return null;
    			return ConversionUtils.byteArrayToDouble(buf);
    		}
    		case java.sql.Types.TIMESTAMP:
    		{
    			if (Arrays.equals(buf,nullLongBytes))
        			return null;
        		else 
        			return new Date(ConversionUtils.byteArrayToLong(buf).longValue());
    		}
    		default: throw new Exception(strings[0]);
    	}
	}
	/**
	 * Cuts str to length chars, or pads it with NUL chars through setLength.
	 */
	private String fitString(String str,int length)
    {
		StringBuffer sb = new StringBuffer(str);
		if (str!=null&&str.length()>length)
			return str.substring(0,length);
		sb.setLength(length);
		return sb.toString();
    }
	/**
	 * Returns the text before the first NUL char, or null when the string is empty or starts with
	 * NUL.
	 */
	private String trimAtNull(String str)
    {
		StringBuffer sb = new StringBuffer(str);
		int idx = 0;
		while(idx < sb.length() && sb.charAt(idx) != '\0') 
			idx++;
		if (idx==0)
			return null;
		sb.setLength(idx);
		return sb.toString();
    }
	public int getRecordCount() 
    {
		return recordCount;
    }
	//reopens the input stream so that reading starts again at the first record
	void reopenInput() throws Exception 
    {
		// Closing the old stream releases its file handle before the new one opens the file again
		// at its start.
		if (inputStream!=null)
			inputStream.close();
		inputStream  = new BufferedInputStream(new FileInputStream(fileName), bufferSize);
    }
	
	/**
	 * Reads rows in file order from the stream's current position and skips deleted ones. Returns
	 * null at end of file, also when only deleted rows remain.
	 */
	public StoreRecordIF nextRecord() throws Exception
    {
		byte[] buf = new byte[recordLength]; 
		int r=0;
		boolean deleted=true;
		StoreRecordIF record=null;
		while (deleted&&((r=inputStream.read(buf))!=-1))
        {
			record=parseRecord(buf);
			deleted=record.isDeleted();
		}
		if (r==-1)
			return null;
		return record;
    }
	
	/**
	 * Walks the slots from the start, counting slots in abs_i and live rows in live_i, and marks
	 * the slot where live_i reaches each target. Counting goes on from the last mark, and because
	 * the targets are sorted they all refer to indexes from before this pack. Example with four
	 * live rows and targets 1 and 3: the first walk stops at abs_i = 2 and marks slot 1, and the
	 * second stops at abs_i = 4 and marks slot 3.
	 */
	private void markRecordsDeleted(Vector indexes)throws Exception 
	{
		// Buffered appended rows must reach the file before the RandomAccessFile reads their
		// markers.
		flush();
		int target_i=0,
			abs_i=0,
			live_i=-1;
		for (int c = 0; c < indexes.size(); c++) 
		{
			target_i=((Integer)indexes.get(c)).intValue();
			// Checked against recordCount before pack lowers it.
			if (target_i<0||target_i>= recordCount)
				throw new UnknownError(strings[10]+target_i);
			while (live_i<target_i)
			{
				try 
				{
					randomAccessFile.seek(abs_i*recordLength);
				}catch (IOException e) 	
				{
					throw new UnknownError(strings[11]);
				}
				byte[] buf = new byte[1];
				if (randomAccessFile.read(buf)==-1)
					throw new UnknownError(strings[12]);
				abs_i++;
				if(buf[0]!=deletedMarker)
					live_i++;
			}
			randomAccessFile.seek((abs_i-1)*recordLength);
			randomAccessFile.write(new byte[]{deletedMarker});
		}
	}
	/**
	 * Reads one marker per slot until the live count reaches index, then steps back one slot.
	 * Example: markers live, deleted, live with index 1 stop at abs_i = 3, so the seek lands on
	 * slot 2; the cost grows with the slot number.
	 */
	private void seekRecord(int index) throws Exception 
	{
		if (index<0||index>= recordCount)
			throw new ArrayIndexOutOfBoundsException(strings[14]+index);
		flush();
		int abs_i=0,
		live_i=-1;
		while (live_i<index)
		{
			try 
			{
				randomAccessFile.seek(abs_i*recordLength);
			}catch (IOException e) 	
			{
				throw new UnknownError(strings[11]);
			}
			byte[] buf = new byte[1];
			if (randomAccessFile.read(buf)==-1)
				throw new ArrayIndexOutOfBoundsException(strings[12]);
			abs_i++;
			if(buf[0]!=deletedMarker)
				live_i++;
		}
		randomAccessFile.seek((abs_i-1)*recordLength);
	}
	/**
	 * seekRecord leaves the pointer on a live row, so the first read normally returns it.
	 */
	public StoreRecordIF getRecord(int index) throws Exception 
	{
		if (index<0||index>= recordCount)
			throw new ArrayIndexOutOfBoundsException(strings[14]+index);
		seekRecord(index);
		byte[] buf = new byte[recordLength]; 
		int r=0;
		boolean deleted=true;
		StoreRecordIF record=null;
		while (deleted&&(r=randomAccessFile.read(buf))!=-1)
        {
			record=parseRecord(buf);
			deleted=record.isDeleted();
		}
		if (r==-1)
			return null;
		return record;
	}
	/**
	 * A deleted row comes back with all-null values and its deleted flag set, and its fields are
	 * not decoded; live rows are sliced in fields order at getFieldSize widths.
	 */
	private StoreRecordIF parseRecord(byte[] buf) throws Exception 
    {
		Object[] values=new Object[fields.length];
		ByteArrayInputStream bis = new ByteArrayInputStream(buf);
    	/*
    	 *deleted maker entfernen
    	 */
		byte[] buff=new byte[1];
    	bis.read(buff);
    	boolean deleted=(buff[0]==deletedMarker);
    	if (deleted)
    	{
    		DefaultStoreRecord dsrif = new DefaultStoreRecord(fields,values);
			dsrif.setDeleted(true);
			return dsrif;
    	}
    	
    	for (int i = 0; i < fields.length; i++) 
    	{	
    		StoreFieldIF sfif = fields[i];
    		buff=new byte[getFieldSize(sfif)];
    		bis.read(buff);
    		values[i]=readField(sfif,buff);
		}
    	return new DefaultStoreRecord(fields,values);
    }
		
	/**
	 * Only appends are buffered on the write side; RandomAccessFile writes go straight to the
	 * file.
	 */
	public void flush() throws Exception 
    {
		outputStream.flush();
    }
	/**
	 * Flushes first so the copy holds every appended row. The clone opens the copy in append mode
	 * and gets the row count and settings, but not the indexes queued by removeRecord.
	 */
	public SwapFile cloneSwap(String fileName)		throws Exception 
	{
		flush();
		FileUtils.copyFile(new File(this.fileName), new File(fileName),SwapFile.bufferSize);
		SwapFile sf=new SwapFile(fileName,fields,true);
		sf.recordCount=recordCount;
		sf.setCharset(charset);
		sf.setBufferSize(bufferSize);
		sf.setMaxStringSize(maxStringSize);
		return sf;
	}
	/**
	 * Closes every handle before deleting the file; the object cannot be used afterwards.
	 */
	public void delete() throws Exception
    {
		if (inputStream!=null)
			inputStream.close();
		if (outputStream!=null)
			outputStream.close();
		if (randomAccessFile!=null)
			randomAccessFile.close();
		new File(fileName).delete();
    }
	/**
	 * Appends 1000 copies of one row plus an all-null row, overwrites live row 95 and times the
	 * writes. It then reads every row in order, restarts the input to read the first row again,
	 * and fetches row 95 by random access.
	 */
	public static void main(String[] args) throws Throwable
    {
		try 
		{
			ConversionUtils.byteArrayToDate(new byte[]{-128,0,0,0,0,0,0,0});
			ConversionUtils.doubleToByteArray(new Double(Double.MIN_VALUE));
			
			StoreFieldIF[] fields={
	    			new DefaultStoreField("",java.sql.Types.INTEGER),
	    			new DefaultStoreField("",java.sql.Types.VARCHAR),
	    			new DefaultStoreField("",java.sql.Types.BIGINT),
	    			new DefaultStoreField("",java.sql.Types.FLOAT),
	    			new DefaultStoreField("",java.sql.Types.DOUBLE),
	    			new DefaultStoreField("",java.sql.Types.TIMESTAMP)
	    	};
			SwapFile sf=
	    		new SwapFile(strings[3],fields,false);
			final Vector ovals = new Vector();
			final Vector ovals2 = new Vector();
			ovals.add(new Integer(12345));ovals2.add(new Integer(-5));
			ovals.add(strings[2]);ovals2.add(strings[7]);
			ovals.add(new Long(-111232255));ovals2.add(new Long(232255));
			ovals.add(new Float(5.789));ovals2.add(new Float(25.789));
			ovals.add(new Double(-1234567890.7));ovals2.add(new Double(52345678.777));
			ovals.add(new java.util.Date());ovals2.add(new java.util.Date());
	        
			final int c=1000;
			long b4wr=System.currentTimeMillis();
	        for (int i = 0; i < c; i++) 
	        {	sf.addRecord(ovals.toArray());
	        	
			}
			Object[] oo = new Object[6];
			// An array of nulls stores every field's null pattern.
			sf.addRecord(oo);
			sf.updateRecord(95,ovals2.toArray());
			sf.flush();
			System.out.println(strings[6]+(System.currentTimeMillis()-b4wr)+strings[1]);
			
			b4wr=System.currentTimeMillis();
	        for (int i = 0; i < c+1; i++) 
			{
	        	sf.nextRecord();
			}
	        // Without this the input sits at end of file and nextRecord would return null.
	        sf.reopenInput();
			StoreRecordIF srif = sf.nextRecord();
			System.out.println(strings[5]+(System.currentTimeMillis()-b4wr)+strings[1]);
			System.out.println(Arrays.asList(srif.getObjects()));
			System.out.println(strings[4]);
	        srif = sf.getRecord(95);
			System.out.println(Arrays.asList(srif.getObjects()));
		} catch (IOException  ex) {ex.printStackTrace();}
    }
	public void setCharset(String charset) 
    {
	    this.charset = charset;
    }
	/**
	 * Avoids allocating an array for each null maximum-size string; callers must not modify the
	 * returned array.
	 */
	protected byte[] newBuffer(int l)
    {
		if (l==maxStringSize)
			return blankStringBytes;
	    return new byte[l];
    }
	/**
	 * bufferSize is static, so this changes the size for every SwapFile opened later; streams
	 * already open keep their buffers.
	 */
	public void setBufferSize(int bufferSize) 
	{
	    SwapFile.bufferSize = bufferSize;
	}
	public void setMaxStringSize(int maxStringSize) 
	{
	    this.maxStringSize = maxStringSize;
	    // Replaced together with the size so newBuffer keeps handing out arrays of the new length.
	    blankStringBytes   = new byte[maxStringSize];
	}

	//undoes the repeating five-byte XOR mask applied to the stored strings
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) 
		{
			int key;
			switch (i % 5) 
			{
				case 0:  key = 97; break;
				case 1:  key = 27; break;
				case 2:  key = 20; break;
				case 3:  key = 91; break;
				default: key = 74; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static {
		// Runs when the class loads, so strings is filled before main or any exception message
		// reads it.
		String[] decoded = new String[15];
		decoded[0]  = decode("");
		decoded[1]  = decode("");
		decoded[2]  = decode("");
		decoded[3]  = decode("");
		decoded[4]  = decode("");
		decoded[5]  = decode("");
		decoded[6]  = decode("");
		decoded[7]  = decode("");
		decoded[8]  = decode("");
		decoded[9]  = decode("");
		decoded[10] = decode("");
		decoded[11] = decode("");
		decoded[12] = decode("");
		decoded[13] = decode("");
		decoded[14] = decode("");
		strings = decoded;
	}
}
