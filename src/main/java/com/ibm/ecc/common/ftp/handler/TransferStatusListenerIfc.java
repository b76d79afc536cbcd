/*
 * Callbacks that a handler makes on its own transfer thread. statusUpdated reports progress,
 * followed by either transferFinished or transferInterrupted, unless the transfer throws first.
 */
package com.ibm.ecc.common.ftp.handler;

public interface TransferStatusListenerIfc {
	
	public static final String COPYRIGHT = " Licensed Materials - Property of IBM," +
			" (C) COPYRIGHT 2007 All Rights Reserved. " +
			"US Government Users restricted Rights -  Use, Duplication or " +
			"Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	public void statusUpdated(TransferEventIfc e);
	public void transferFinished(TransferEventIfc e);
	public void transferInterrupted(TransferEventIfc e);
}
