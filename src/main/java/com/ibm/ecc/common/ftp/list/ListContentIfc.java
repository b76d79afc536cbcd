package com.ibm.ecc.common.ftp.list;

import com.ibm.ecc.common.ftp.exception.FTPException;

import java.util.List;

/**
 * The content of a list result.
 */
public interface ListContentIfc {
	/**
	 * In the default content, every input line ends up in exactly one of the two lists below:
	 * parsed records or unmatched strings.
	 */
	public static final  String COPYRIGHT = " Licensed Materials - Property of Northwind Systems, " +
	"(C) COPYRIGHT 2007 All Rights Reserved. " +
	"US Government Users restricted Rights - " +
	" Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.";

	
	
	/**
	 * get records in the list content
	 * @return
	 * @throws FTPException
	 */
	public List getRecords() throws FTPException;
	
	/**
	 * get the strings which unmatched to the list records 
	 * @return
	 * @throws FTPException
	 */
	public List getNoneRecordsString() throws FTPException;
}
