/*
 * Extends the sent-message event with the received text, so a listener gets the reply and, when
 * present, the message sent before it.
 */
package com.ibm.ecc.common.ftp.msg;

/**
 * Event of a received message.
 */
public interface RecivedMessageEventIfc extends SendMessageEventIfc {
	public static final  String COPYRIGHT = " Licensed Materials - Property of Northwind Systems, " +
	"(C) COPYRIGHT 2007 All Rights Reserved. " +
	"US Government Users restricted Rights - " +
	" Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.";

	public boolean hasSendMessage();
	
	public String getRecivedMessage();
}
