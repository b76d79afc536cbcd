package com.ibm.ecc.common.ftp.handler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The upload counterpart of DownloadStreamHandlerIfc: the handler supplies the data and writes it
 * to the stream passed to handlOutputStream.
 */
public interface UploadStreamHandlerIfc extends TransferStatusListenTargetIfc{
	
	public static final String COPYRIGHT = " Licensed Materials - Property of IBM," +
			" (C) COPYRIGHT 2007 All Rights Reserved. " +
			"US Government Users restricted Rights -  Use, Duplication or " +
			"Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * feed the input stream to the output stream
	 * 
	 * @param outputStream
	 * @throws IOException
	 */
	public void handlOutputStream(OutputStream outputStream) throws IOException;
	/**
	 * get the upload buffer size;
	 */
	public int getBufferSize();
	
	/**
	 * set the buffer size
	 * @param bufferSize
	 */
	public void setBufferSize(int bufferSize);
	
}
