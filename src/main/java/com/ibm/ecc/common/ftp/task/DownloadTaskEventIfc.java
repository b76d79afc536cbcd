/*
 * Hands the finished DownloadTask to status listeners so they can read its state and exception;
 * DownloadTask.run creates one in its finally block.
 */
package com.ibm.ecc.common.ftp.task;

/**
 * Event carrying the download task that has finished.
 */
public interface DownloadTaskEventIfc {
	public static final  String COPYRIGHT = " Licensed Materials - Property of Northwind Systems, " +
	"(C) COPYRIGHT 2007 All Rights Reserved. " +
	"US Government Users restricted Rights - " +
	" Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.";

	public DownloadTask getTask();
}
