/*
 * Pairs a received message with the message sent before it. The sent text lives in the inherited
 * sendMsg field, and the reply text is kept in this class's own field.
 */
package com.ibm.ecc.common.ftp.msg;

/**
 * A received message together with the message sent before it.
 */
public class DefaultRecivedMessageEvent extends DefaultSendMessageEvent implements RecivedMessageEventIfc {

	static final String COPYRIGHT = " Licensed Materials - Property of Northwind Systems, " +
	"(C) COPYRIGHT 2007 All Rights Reserved. " +
	"US Government Users restricted Rights - " +
	" Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.";
	
	public DefaultRecivedMessageEvent(String sendMsg, String reciveMsg) {
		super(sendMsg);
		this.reciveMsg = reciveMsg;
	}

	private String reciveMsg;
	
	/**
	 * True only when the constructor got a non-null sendMsg; an empty string still counts as
	 * present.
	 */
	public boolean hasSendMessage() {
		if (sendMsg != null)
			return true;
		return false;
	}
	
	public String getRecivedMessage(){
		return reciveMsg;
	}
}
