package com.ibm.ecc.common.ftp.handler;

/**
 * This object is mutable, and the handlers reuse one instance for a whole transfer, so its fields
 * are overwritten after each notification.
 */
public class TransferStatusEvent implements TransferEventIfc {

	static final String COPYRIGHT = " Licensed Materials - Property of IBM," +
			" (C) COPYRIGHT 2007 All Rights Reserved. " +
			"US Government Users restricted Rights -  Use, Duplication or " +
			"Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * Set to the transferring thread's name, and null until setName is called.
	 */
	private String name;
	private long newBytes;
	private long transferedBytes;
	/**
	 * The constructor always overwrites this and accepts any int, not only the two type constants.
	 */
	private int transferType = -1;
	
	/**
	 * TransferStatusEvent constructor
	 * 
	 * @param type
	 */
	public TransferStatusEvent(int type){
		this.transferType = type;
	}
	
	/**
	 * get the event source name
	 * @return name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * get newly arrived bytes number
	 * @return long
	 */
	public long getNewBytes() {
		return this.newBytes;
	}

	/**
	 * get the transfered bytes
	 * @return long
	 */
	public long getTransferedBytes() {
		return this.transferedBytes;
	}

	/**
	 * set the name
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * set the new bytes
	 * 
	 * @param newBytes
	 */
	public void setNewBytes(long newBytes) {
		this.newBytes = newBytes;
	}

	/**
	 * set the transfered bytes
	 * 
	 * @param transferedBytes
	 */
	public void setTransferedBytes(long transferedBytes) {
		this.transferedBytes = transferedBytes;
	}

	/**
	 * get the transfer type
	 * @return transfer type
	 */
	public int getTransferType() {
		return this.transferType;
	}
}
