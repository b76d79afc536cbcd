package com.ibm.ecc.common.ftp.msg;

/**
 * Client Message Listener
 * used for monitor the sent and received message
 *
 */
public interface ClientMessageListenerIfc {
	/**
	 * A received event also carries the message sent before it, which can be null. Check
	 * hasSendMessage first.
	 */
	public static final  String COPYRIGHT = " Licensed Materials - Property of Northwind Systems, " +
	"(C) COPYRIGHT 2007 All Rights Reserved. " +
	"US Government Users restricted Rights - " +
	" Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.";

	/**
	 * After sent message
	 * @param event
	 */
	public void messageSent(SendMessageEventIfc event);
	
	/**
	 * After recived message
	 * @param event
	 */
	public void messageRecived(RecivedMessageEventIfc event);
}
