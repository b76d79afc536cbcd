package com.ibm.ecc.common.ftp.list;

import java.util.List;

/**
 * Receives the result of a list command.
 */
public interface ListReceiverIfc {
	/**
	 * The default receiver parses the list passed to acceptResult immediately and replaces any
	 * content it held before.
	 */
	public static final  String COPYRIGHT = " Licensed Materials - Property of Northwind Systems, " +
	"(C) COPYRIGHT 2007 All Rights Reserved. " +
	"US Government Users restricted Rights - " +
	" Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.";

	/**
	 * set the list content string vector to list receiver
	 * 
	 * @param result
	 *            the list content string vector
	 */
	public abstract void acceptResult(List result);
}
