/*
 * Small string helpers used when composing FTP commands: a blank check, CRLF termination and
 * conversion to bytes in a fixed single-byte charset.
 */
package com.ibm.ecc.common.ftp.util;

import java.io.UnsupportedEncodingException;

/**
 * Class of StringUtil
 * 
 * 
 */
public class StringUtil {
	static final String COPYRIGHT = " Licensed Materials - Property of Example Corp, "
			+ "(C) COPYRIGHT 2007 All Rights Reserved. "
			+ "US Government Users restricted Rights -  "
			+ "Use, Duplication or Disclosure restricted by GSA "
			+ "ADP Schedule Contract with Example Corp.";

	public static boolean isEmpty(String str) {
		// A string of only whitespace also counts as empty.
		return str == null ? true : str.trim().length() <= 0;
	}

	/**
	 * Appends CRLF, the end of an FTP command line, to the given string.
	 * 
	 */
	public static String toLine(String str) {
		// String.valueOf turns a null argument into the text "null".
		return new StringBuffer(String.valueOf(str)).append(
				"\r\n").toString();
	}

	public static byte[] toBytes(String str) {
		try {
			// ISO-8859-1 gives one byte per character; characters above 255 become '?'.
			return str.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static byte[] toASCIIBytes(String str) {
		try {
			// Characters outside ASCII become '?'.
			return str.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
