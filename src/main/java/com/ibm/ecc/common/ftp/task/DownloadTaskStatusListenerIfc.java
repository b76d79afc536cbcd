package com.ibm.ecc.common.ftp.task;

/**
 * A listenner of the download task status
 * 
 *
 */
public interface DownloadTaskStatusListenerIfc {
	/**
	 * taskFinished is called from the finally block of run, so it fires on success, on
	 * DownloadException and on any other exception alike.
	 */
	public static final  String COPYRIGHT = " Licensed Materials - Property of Northwind Systems, " +
	"(C) COPYRIGHT 2007 All Rights Reserved. " +
	"US Government Users restricted Rights - " +
	" Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.";

	/**
	 * when the task is finished
	 * @param event
	 */
	public void taskFinished(DownloadTaskEventIfc event);
}
