/*
 * Represents SQL NULL as a single shared instance created in the static block. Every NullValue
 * compares equal to every other and all of them hash to 0, so the value works as a key in hashed
 * collections. Because equals accepts any NullValue, a copy made by deserialization still equals
 * the singleton.
 */
package com.syroZo;

import java.io.Serializable;

/**
 * 数据库中表达空值，当表里某个字段可以为空时，某条记录的该字段如果为空，则存入一个NullValue对象。
 * 这个类是Singleton模式的。
 */
public class NullValue implements Serializable{
	/**
	 * Assigned by the static initializer at the end of the class, after label has been set.
	 */
	private static NullValue instance;
	private NullValue() {
	}

	public static NullValue getNullValue() {
		return instance;
	}
	
	public String toString(){
		return label;
	}
	
	public int hashCode(){
		// A constant hash keeps hashCode consistent with equals, which treats all NullValue
		// objects as equal.
		return 0;
	}
	
	public boolean equals(Object o){
		if(o!=null && !(o instanceof NullValue)){
			return false;
		}
		return true;
	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 26;
				break;
			case 1:
				key = 68;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 44;
				break;
			default:
				key = 8;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	private static String label=decode("");
	static{
		instance=new NullValue();
	}

}
