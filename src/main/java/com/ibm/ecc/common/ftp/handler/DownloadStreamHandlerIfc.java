/*
 * Describes a consumer of downloaded data. It receives the data stream through handleInputStream,
 * reports progress to listeners through the inherited methods, and exposes the chunk size used for
 * reading.
 */
package com.ibm.ecc.common.ftp.handler;

import java.io.IOException;
import java.io.InputStream;

public interface DownloadStreamHandlerIfc extends TransferStatusListenTargetIfc{
	
	public static final String COPYRIGHT = " Licensed Materials - Property of IBM," +
			" (C) COPYRIGHT 2007 All Rights Reserved. " +
			"US Government Users restricted Rights -  Use, Duplication or " +
			"Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * The implementations shown block until the stream ends, their target fills, or interrupt is
	 * called. They report results through listener events, not a return value.
	 */
	public void handleInputStream(InputStream inputStream) throws IOException;
	
	/**
	 * get the download buffer size;
	 */
	public int getBufferSize();
	
	/**
	 * set the buffer size
	 * @param bufferSize
	 */
	public void setBufferSize(int bufferSize);
}
