package com.ibm.ecc.common.ftp.handler;

/**
 * Interruption is cooperative: handlers check the flag between reads and clear it when a transfer
 * starts, so an earlier interrupt is discarded.
 */
public interface TransferStatusListenTargetIfc {
	
	public static final String COPYRIGHT = " Licensed Materials - Property of IBM," +
			" (C) COPYRIGHT 2007 All Rights Reserved. " +
			"US Government Users restricted Rights -  Use, Duplication or " +
			"Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * add one listener
	 * @param listener
	 */
	public void addTransferListener(TransferStatusListenerIfc listener);
	
	/**
	 * remove one listener
	 * @param listener
	 */
	public void removeTransferListener(TransferStatusListenerIfc listener);
	
	/**
	 * interrupt the operation
	 */
	public void interrupt();
	
	/**
	 * tell if the operation is canceled 
	 * @return boolean
	 */
	public boolean isInterrupted();
}
