package com.ibm.ecc.common.ftp.handler;

/**
 * A progress snapshot passed to listeners: newBytes is the latest chunk and transferedBytes is the
 * running total of the current transfer.
 */
public interface TransferEventIfc {
	
	static final String COPYRIGHT = " Licensed Materials - Property of IBM," +
			" (C) COPYRIGHT 2007 All Rights Reserved. " +
			"US Government Users restricted Rights -  Use, Duplication or " +
			"Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	public static final int TRANSFER_TYPE_DOWNLOAD = 1;
	public static final int TRANSFER_TYPE_UPLOAD = 2;
	
	/**
	 * get the transfer type
	 * @return transfer type
	 */
	public int getTransferType();
	
	/**
	 * get the event source name
	 * @return name
	 */
	public String getName();
	
	/**
	 * get the newly arrived bytes number
	 * @return long
	 */
	public long getNewBytes();
	
	/**
	 * get transfered bytes
	 * @return long
	 */
	public long getTransferedBytes();
}
