/*
 * Holds the text of one message sent by the client, set at construction and read back through
 * getSendMessage.
 */
package com.ibm.ecc.common.ftp.msg;

/**
 * A message sent by the client.
 */
public class DefaultSendMessageEvent implements SendMessageEventIfc {

	static final String COPYRIGHT = " Licensed Materials - Property of Northwind Systems, " +
	"(C) COPYRIGHT 2007 All Rights Reserved. " +
	"US Government Users restricted Rights - " +
	" Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.";

	
	public DefaultSendMessageEvent(String sendMsg) {
		super();
		this.sendMsg = sendMsg;
	}

	/**
	 * Protected so the received-message subclass can test it for null in hasSendMessage.
	 */
	protected String sendMsg;
	
	public String getSendMessage() {
		return sendMsg;
	}

}
