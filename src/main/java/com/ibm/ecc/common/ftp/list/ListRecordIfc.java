package com.ibm.ecc.common.ftp.list;

import java.math.BigInteger;
import java.util.Date;

/**
 * One record of a list result.
 */
public interface ListRecordIfc {
	public static final  String COPYRIGHT = " Licensed Materials - Property of Northwind Systems, " +
	"(C) COPYRIGHT 2007 All Rights Reserved. " +
	"US Government Users restricted Rights - " +
	" Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.";

	/**
	 * get the filename in the list record
	 * @return
	 */
	public String getFileName();

	/**
	 * to see if this record is presenting a directory.
	 * @return
	 */
	public boolean isDirectory();

	/**
	 * In the default record, a listed time of day means the current year, and a listed year means
	 * 00:00.
	 */
	public Date getLastModifiedTime();

	/**
	 * Size has no upper bound, so sizes beyond the long range are still represented.
	 */
	public BigInteger getSize();
}
