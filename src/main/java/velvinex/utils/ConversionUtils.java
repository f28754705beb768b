/*
 * Converts boxed and primitive numbers, booleans, dates and serializable objects to byte arrays
 * and back. Most encoders write through a DataOutputStream into a ByteArrayOutputStream, and the
 * matching decoder reads back through a DataInputStream. Both sides use big-endian fixed widths: 4
 * bytes for int and float, and 8 for long, double and Date milliseconds. A value must therefore be
 * decoded by the method paired with its encoder. Booleans use one-byte arrays, and the
 * intToByteArray2/byteArrayToInteger2 pair builds the same 4-byte int layout by hand with shifts
 * instead of streams.
 */
package velvinex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;

public class ConversionUtils{

    /**
     * Single-byte markers for true and false; booleanToByteArray hands out these same shared
     * arrays rather than new ones each call.
     */
    final static byte[] trueBytes = {(byte)1};
    final static byte[] falseBytes = {(byte)0};

    public static byte[] booleanToByteArray(Boolean b) {
        // Unboxing needs a non-null b; a null Boolean throws NullPointerException.
        return b.booleanValue() ? trueBytes : falseBytes;
    }

    public static Boolean byteArrayToBoolean(byte[] ba) {
        // Only an array equal to {1} maps to true; anything else, including null, an empty array
        // or {2}, maps to false.
        return Arrays.equals(ba, trueBytes) ? new Boolean(true):new Boolean(false);
    }

    public static Integer byteArrayToInteger(byte[] ba) throws IOException {
        return new Integer(byteArrayToPrimitiveInt(ba));
    }

    /**
     * faster than byteArrayToInteger(byte[] ba)
     * returns int primitive
     */
    public static int byteArrayToPrimitiveInt(byte[] ba) throws IOException {
        // Reads the first four bytes as a big-endian int, e.g. {0,0,1,0} gives 256; extra bytes
        // are ignored and fewer than four throw EOFException.
        ByteArrayInputStream byteIn = new ByteArrayInputStream(ba);
        DataInputStream dataIn = new DataInputStream(byteIn);
        return dataIn.readInt();
    }

    public static Long byteArrayToLong(byte[] ba) throws IOException {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(ba);
        DataInputStream dataIn = new DataInputStream(byteIn);
        return new Long(dataIn.readLong());
    }

    public static Float byteArrayToFloat(byte[] ba) throws IOException {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(ba);
        DataInputStream dataIn = new DataInputStream(byteIn);
        // Reads four bytes as the IEEE 754 bit pattern, the layout floatToByteArray writes.
        return new Float(dataIn.readFloat());
    }

    public static Double byteArrayToDouble(byte[] ba) throws IOException {
       ByteArrayInputStream byteIn = new ByteArrayInputStream(ba);
       DataInputStream dataIn = new DataInputStream(byteIn);
       return new Double(dataIn.readDouble());
    }

    public static Date byteArrayToDate(byte[] ba) throws IOException {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(ba);
        DataInputStream dataIn = new DataInputStream(byteIn);
        // The eight bytes are taken as milliseconds since the epoch, as written by
        // dateToByteArray.
        return new Date(dataIn.readLong());
    }

    public static Object byteArrayToObject(byte[] ba) throws Exception {
        ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(ba);
        // The ObjectInputStream constructor reads the serialization header first, so bytes not
        // produced by Java serialization fail here; readObject may also throw
        // ClassNotFoundException, hence the broad throws clause.
        ObjectInputStream in = new ObjectInputStream(byteArrayIn);
        return in.readObject();
    }

    public static byte[] intToByteArray (Integer i) throws IOException {
        return intToByteArray(i.intValue());
    }

    /*
     * returns smaller binary than writeObject
     */
    public static byte[] intToByteArray(int i) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(baos);
        dout.writeInt(i);
        // flush pushes the DataOutputStream's bytes into baos before toByteArray; the result is
        // always four bytes, e.g. 258 gives {0,0,1,2}.
        dout.flush();
        return baos.toByteArray();
    }

    /**
    * takes a bytearray as an argument and converts it to its
    * corresponding Java Integer representation. In effect this must
    * reverse the method below for it to work.
    */

    public static Integer byteArrayToInteger2(byte[] integerBytes){
        // Masking bytes 1 to 3 with 0xff stops a negative byte from sign-extending over the higher
        // bits; byte 0 needs no mask because the shift by 24 pushes its extension bits out.
        // Example {0,0,1,(byte)0xFF}: 256 | 255 = 511. The array needs at least four elements.
        int num= integerBytes[0] << 24 | (integerBytes[1] & 0xff) << 16 | (integerBytes[2] & 0xff) << 8 | integerBytes[3] & 0xff;
        return new Integer(num);
    }

    /**
    * takes a java Integer as an argument and converts it to
    * its corresponding bytearray representation.
    */
    public static byte[] intToByteArray2(Integer i){
        int num  = i.intValue();
        // Same big-endian layout as intToByteArray, so the two decoders accept either output; e.g.
        // -2 (0xFFFFFFFE) gives {-1,-1,-1,-2}.
        byte b1 = (byte) ((num >> 24) & 255);
        byte b2 = (byte) ((num >> 16) & 255);
        byte b3 = (byte) ((num >>8) & 255);
        byte b4 = (byte) (num & 255);
        byte[] b = {b1,b2,b3,b4};
        return b;
    }

    public static byte[] longToByteArray(Long l) throws IOException{
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       DataOutputStream dout = new DataOutputStream(baos);
       dout.writeLong(l.longValue());
       dout.flush();
       return baos.toByteArray();
    }

    public static byte[] floatToByteArray(Float f) throws IOException{
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       DataOutputStream dout = new DataOutputStream(baos);
       dout.writeFloat(f.floatValue());
       dout.flush();
       return baos.toByteArray();
    }

    public static byte[] doubleToByteArray(Double d) throws IOException{
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       DataOutputStream dout = new DataOutputStream(baos);
       dout.writeDouble(d.doubleValue());
       dout.flush();
       return baos.toByteArray();
    }

    public static byte[] dateToByteArray(Date d) throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(baos);
        // Only getTime() is stored, so the round trip through byteArrayToDate yields an equal Date
        // of the base Date type.
        dout.writeLong(d.getTime());
        dout.flush();
        return baos.toByteArray();
    }

    public static Object objectToByteArray(Object o) throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ObjectOutputStream oos= new ObjectOutputStream(baos);
        // The object graph must be Serializable or writeObject throws NotSerializableException;
        // the declared return type is Object, so callers cast the byte[] result.
        oos.writeObject(o);
        oos.flush();
        return baos.toByteArray();
    }
}
