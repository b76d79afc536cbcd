package com.ibm.ecc.common.ftp.list;

import com.ibm.ecc.common.ftp.exception.FTPException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The records parsed from the lines of a list result.
 */
public class DefautListContent implements ListContentIfc {

	static final String COPYRIGHT = " Licensed Materials - Property of Northwind Systems, " +
	"(C) COPYRIGHT 2007 All Rights Reserved. " +
	"US Government Users restricted Rights - " +
	" Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.";
	
	
	/**
	 * @param recordStrs
	 */
	public DefautListContent(List recordStrs) {
		super();
		listRecordStrs = recordStrs;
		// The list must not be null, and every element must be a String, or the constructor
		// throws.
		Iterator itr = listRecordStrs.iterator();
		
		while (itr.hasNext())
		{
			String recordStr =(String) itr.next();
			ListRecordIfc listRecord = null;
			// A line that fails to parse goes to noneRecordStrs and the loop continues. Each line
			// lands in exactly one list, and input order is kept.
			try {
			 listRecord =  new DefaultListRecord(recordStr);
			} catch (FTPException e) {
				noneRecordStrs.add(recordStr);
			}
			if (listRecord != null)
			{
				listRecords.add(listRecord);	
			}
			
		}
	}
	/**
	 * a list which includes the raw strings of the list result
	 */
	private List listRecordStrs;	
	/**
	 * a list which includes a set of strings which is not suited for DefaultListRecord
	 */
	private List noneRecordStrs = new ArrayList<String>();
	/**
	 * a list which includes a set of ListRecordIfc
	 */
	private List listRecords = new ArrayList<ListRecordIfc>() ;
	
	/**
	 * get records in the list content
	 * @return
	 * @throws FTPException
	 */
	public List getRecords() throws FTPException {
		// This returns the internal list itself, so changes the caller makes are seen by this
		// content.
		return listRecords;
	}
	
	/**
	 * get the strings which unmatched to the list records 
	 * @return
	 * @throws FTPException
	 */
	public List getNoneRecordsString() throws FTPException {
		return noneRecordStrs;
	}
	
	public String toString()
	{
		StringBuffer  sb = new StringBuffer();
		if(listRecords != null)
		{
			Iterator itr =listRecords.iterator();
			while (itr.hasNext())
			{
				ListRecordIfc record =(ListRecordIfc) itr.next();
				// Each record is followed by the platform line separator. With no records the
				// result is an empty string.
				sb.append((new StringBuffer(String.valueOf(record.toString()))).append(System.getProperty("line.separator")).toString());
			}
		}
		return sb.toString();
	}
}
