/*
 * Exposes the text of a sent message; the received-message event extends it and adds
 * hasSendMessage, since that text can be absent.
 */
package com.ibm.ecc.common.ftp.msg;

/**
 * Event of a sent message.
 */
public interface SendMessageEventIfc {
	public static final  String COPYRIGHT = " Licensed Materials - Property of Northwind Systems, " +
	"(C) COPYRIGHT 2007 All Rights Reserved. " +
	"US Government Users restricted Rights - " +
	" Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.";

	
	public String getSendMessage();
}
