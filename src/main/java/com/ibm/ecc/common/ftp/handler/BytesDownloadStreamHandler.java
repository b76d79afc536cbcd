/*
 * Reads a download one byte at a time into a byte array supplied by the caller. It stops when the
 * array is full, the stream ends or interrupt() is called. No events are sent per byte: at the end
 * listeners get one update and a finish event, or only an interrupt event, each carrying the total
 * count. The stream is not closed here.
 */
package com.ibm.ecc.common.ftp.handler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BytesDownloadStreamHandler 
extends AbstractTransferStatusListenTarget 
implements DownloadStreamHandlerIfc {
	
	static final String COPYRIGHT = " Licensed Materials - Property of IBM," +
			" (C) COPYRIGHT 2007 All Rights Reserved. " +
			"US Government Users restricted Rights -  Use, Duplication or " +
			"Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * The caller's array is filled in place, and its length caps how many bytes are stored.
	 */
	private byte[] downloadedBytes;
	private int downloadedBytesNumber = 0;
	private volatile boolean interrupt = false;
	
	public int getReadedBytesNum(){
		return this.downloadedBytesNumber;
	}
	
	public BytesDownloadStreamHandler(byte[] bytes){
		this.downloadedBytes = bytes;
	}
	
	public void handleInputStream(InputStream inputStream) throws IOException {
		// Both values are reset on each call so the handler can be reused. An interrupt requested
		// before this call is therefore lost.
		interrupt = false;
		downloadedBytesNumber = 0;
		TransferStatusEvent event = new TransferStatusEvent(TransferEventIfc.TRANSFER_TYPE_DOWNLOAD);
		event.setName(Thread.currentThread().getName());
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		
		int byteInt = -1;
		for (int i = 0; i < downloadedBytes.length; i++){
			if(isInterrupted()) {
				break;
			}
			
			if ((byteInt = bis.read()) == -1)
				break;
			
			downloadedBytesNumber++;
			// For example, a read() result of 200 is stored as the byte -56.
			this.downloadedBytes[i] = new Integer(byteInt).byteValue();
		}
		event.setNewBytes(this.downloadedBytesNumber);
		event.setTransferedBytes(this.downloadedBytesNumber);
		if (isInterrupted()) {
			notifyTransferInterrupted(event);
		} else {
			notifyUpdate(event);
			notifyTransferFinished(event);
		}
	}

	public void interrupt() {
		interrupt = true;
	}

	public boolean isInterrupted() {
		return interrupt;
	}

	/**
	 * Always 1 because bytes are read singly; setBufferSize is ignored.
	 */
	public int getBufferSize() {
		return 1;
	}

	public void setBufferSize(int bufferSize) {
		// do nothing
	}

}
