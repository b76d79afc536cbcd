/*
 * Converts between a dotted IPv4 address plus port and the six comma-separated numbers carried in
 * FTP replies and commands. getIp and getPort both take the first parenthesised span of a message
 * through getAddressStr, split it on commas and read the first four fields as the address and the
 * last two as the port. ipPortToMesg builds the same six-number form in the other direction.
 */
package com.ibm.ecc.common.ftp.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class of Ip string util
 * 
 * 
 */
public class IpStringUtil {
	static final String COPYRIGHT = " Licensed Materials - Property of Example Corp, "
			+ "(C) COPYRIGHT 2007 All Rights Reserved. "
			+ "US Government Users restricted Rights -  "
			+ "Use, Duplication or Disclosure restricted by GSA "
			+ "ADP Schedule Contract with Example Corp.";

	public static boolean isIpAddress(String ipstr) {
		// Each group accepts 0 to 255: one or two digits (so "07" passes), 100-199, 200-249 or
		// 250-255.
		String ipgroup = "(([0-9]?[0-9])|(1[0-9]{2})|(2[0-4][0-9])|(25[0-5]))";
		// Three groups each followed by a dot, then a fourth group.
		String ippattern = new StringBuffer("^(").append(ipgroup).append(
				"\\.){3}(").append(ipgroup).append(")$").toString();
		Pattern pattern = Pattern.compile(ippattern);
		Matcher matcher = pattern.matcher(ipstr);
		return matcher.matches();
	}

	public static String getAddressStr(String message) {
		int start = message.indexOf("("); //$NON-NLS-1$
		int end = message.indexOf(")"); //$NON-NLS-1$

		// Uses the first "(" and the first ")", so ")(" or a message without both yields null.
		if (start < 0 || end <= 0 || end <= start)
			return null;

		return message.substring(start + 1, end);
	}

	/**
	 * Changes the ip and port strings to messages.
	 * For example (100.100.100.100, 11), changes to 100,100,100,100,0,11
	 * @param ip The IP string.
	 * @param port The port string.
	 * @return A string reprsents the given params in messages.
	 */
	public static String ipPortToMesg(String ip, String port) {
		StringBuffer sb = new StringBuffer();

		sb.append(new StringBuffer(ip.replaceAll("\\.", ",")).append(","));

		// Throws NumberFormatException if the port is not a decimal integer.
		int pt = Integer.parseInt(port);
		// High and low bytes of the port, for example 5001 gives 19 and 137.
		int upnum = pt >>> 8;
		int lownum = pt & 0xff;

		sb.append(new StringBuffer().append(upnum).append(",").append(lownum));

		return sb.toString();

	}

	public static String getIp(String msg) {
		String address = getAddressStr(msg);
		if (address == null) {
			return null;
		}
		String[] oxnums = address.split(",");
		// Only exactly six fields count; the fields themselves are neither trimmed nor
		// range-checked.
		if (oxnums.length == 6) {
			return new StringBuffer().append(oxnums[0]).append(".").append(
					oxnums[1]).append(".").append(oxnums[2]).append(".")
					.append(oxnums[3]).toString();
		}

		return null;
	}

	public static int getPort(String msg) {
		String address = getAddressStr(msg);
		if (address == null) {
			return -1;
		}
        String[] oxnums = address.split(",");
        if(oxnums.length==6){
            // Inverse of ipPortToMesg, so 19 and 137 give 19*256+137 = 5001; a field with spaces
            // makes parseInt throw.
            return Integer.parseInt(oxnums[4])*256+Integer.parseInt(oxnums[5]);
        }
        
        return -1;
	}

}
