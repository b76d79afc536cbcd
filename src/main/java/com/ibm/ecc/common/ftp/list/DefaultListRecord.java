package com.ibm.ecc.common.ftp.list;

import com.ibm.ecc.common.ftp.exception.FTPException;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One line of a list result, split into its attributes.
 */
public class DefaultListRecord implements ListRecordIfc {

	static final String COPYRIGHT = " Licensed Materials - Property of Northwind Systems, " +
	"(C) COPYRIGHT 2007 All Rights Reserved. " +
	"US Government Users restricted Rights - " +
	" Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.";
	
	public DefaultListRecord(String recordString) throws FTPException
	{
		this.recordString = recordString;
		// The split must happen before init, because init reads attributes 5, 6 and 7.
		recordAttributes =splitToAttributes(this.recordString);
		init();
	}

	private void init() throws FTPException {
		// Locale.US makes English month abbreviations such as "Mar" parse whatever the default
		// locale is.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MMM.dd HH:mm",Locale.US);
		lastModifiedDate = new Date();
		// The current year is the default, used when the record lists a time of day instead of a
		// year; a date that would then lie more than a day ahead belongs to the year before.
		String yearstr = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		String month = recordAttributes[5];
		String date = recordAttributes[6];
		String time = "00:00";
		
		// the 8th attribute is either a time of the current year or a year
		if (recordAttributes[7].matches("^[0-2][0-9]:[0-5][0-9]$"))
		{
			time = recordAttributes[7];
		}else if (recordAttributes[7].matches("^[1-9][0-9]{3}$")){
			yearstr = recordAttributes[7];
		}
		
		String timeString = new StringBuffer(String.valueOf(yearstr)).append(".")
														 .append(month).append(".")
														 .append(date).append(" ")
														 .append(time).toString();
		// For "Mar 14 2005" this parses "2005.Mar.14 00:00". For "Mar 14 10:30" it parses
		// "<current year>.Mar.14 10:30".
		try {
			lastModifiedDate = simpleDateFormat.parse(timeString);
			if (time.equals(recordAttributes[7])
					&& lastModifiedDate.getTime() > System.currentTimeMillis() + 24L * 60 * 60 * 1000) {
				Calendar lastYear = Calendar.getInstance();
				lastYear.setTime(lastModifiedDate);
				lastYear.add(Calendar.YEAR, -1);
				lastModifiedDate = lastYear.getTime();
			}
		} catch (ParseException e) {
			throw new FTPException(new StringBuffer("Can not parse the time string :")
			.append(timeString)
			.append(" using format: yyyy.MMM.dd HH:mm").toString());
		}
	
	}
	/**
	 * split the record string into its attributes and check their count
	 * @param record
	 * @return
	 * @throws FTPException
	 */
	public   String[] splitToAttributes(String record) throws FTPException
	{
		/**permits: -rws------f-    1 admin    container  18905088    Mar 14    2005   docker-compose21.tgz
	          0       1           2      3          4           5      6      7            8  */
		String[]  attrs = record.split("\\s+",9);
		
		// The split limit of 9 keeps any spaces in the file name inside attribute 8. A line with
		// fewer than nine tokens is rejected here.
		if( attrs.length!= 9)
			throw new FTPException(new StringBuffer("invalid format of record :")
			.append(recordString).toString());
	
			return attrs;
			

	}

	/**
	 * the string of the record
	 */
	private String recordString;
	
	private String[] recordAttributes;
	
	private Date lastModifiedDate ;
	
	/**
	 * get the filename in the list record
	 */
	public String getFileName() {
		return recordAttributes[8];
	}

	/**
	 * to see if this record is presenting a directory.
	 */
	public boolean isDirectory() {	
		String permits = recordAttributes[0];
		// Only a permission field starting with "d" counts as a directory. Every other type
		// reports false.
		return (permits.startsWith("d"))?true:false;
	}

	public Date getLastModifiedTime() {
		return lastModifiedDate;
	}

	public BigInteger getSize() {
		// This is parsed on each call. A non-numeric size field throws NumberFormatException here,
		// not in the constructor.
		return new BigInteger(recordAttributes[4]);
	}

	public String toString() {
		return new StringBuffer(String.valueOf(isDirectory()))
		  					 .append("   ")
		  					 .append(getSize())
		  					 .append("   ")
		  					 .append(getLastModifiedTime())
		  					 .append("   ")
		  					 .append(getFileName()).toString();
	}

}
