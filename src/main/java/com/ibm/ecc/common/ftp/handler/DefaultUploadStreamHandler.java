/*
 * Copies the input stream given at construction into whatever output stream handlOutputStream
 * receives, in chunks of up to bufferSize bytes. Listeners are notified after every chunk with its
 * size and running total, then once with finish or interrupt. One event object is reused, so later
 * notifications overwrite earlier values. Calling interrupt() from another thread stops the copy
 * at the next chunk.
 */
package com.ibm.ecc.common.ftp.handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultUploadStreamHandler 
extends AbstractTransferStatusListenTarget 
implements UploadStreamHandlerIfc {

	static final String COPYRIGHT = " Licensed Materials - Property of IBM," +
			" (C) COPYRIGHT 2007 All Rights Reserved. " +
			"US Government Users restricted Rights -  Use, Duplication or " +
			"Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	private int bufferSize = 1024;
	private InputStream inputStream;
	private volatile boolean interrupt = false;

	public DefaultUploadStreamHandler(InputStream inputStream){
		this.inputStream = inputStream;
	}
	
	public int getBufferSize() {
		return this.bufferSize;
	}

	/**
	 * Copies the input stream given at construction to outputStream. Afterwards, also when the copy
	 * fails, the input is closed, but the output is only flushed and left open for the caller.
	 */
	public void handlOutputStream(OutputStream outputStream) throws IOException {
		interrupt = false;
		
		TransferStatusEvent event = new TransferStatusEvent(TransferEventIfc.TRANSFER_TYPE_UPLOAD);
		event.setName(Thread.currentThread().getName());
		
		BufferedOutputStream bos = new BufferedOutputStream(outputStream);
		BufferedInputStream bis = new BufferedInputStream(this.inputStream);
		
		long cnt = 0;
		
		// bufferSize must be positive: zero loops forever on zero-length reads, and a negative
		// size throws.
		byte[] buffer = new byte[bufferSize];
		int len = 0;
		try {
			// A chunk read after an interrupt is discarded. For example, 3000 bytes with a 1024
			// buffer are reported as totals 1024, 2048 and 3000.
			while ((len = (bis.read(buffer))) > -1 && !(isInterrupted())) {
				bos.write(buffer, 0 , len);
				cnt += len;
				
				event.setNewBytes(len);
				event.setTransferedBytes(cnt);
				notifyUpdate(event);
			}
			if(isInterrupted()) {
				notifyTransferInterrupted(event);
			} else {
				notifyTransferFinished(event);
			}
			// bos is never closed, so without this flush the data it still holds would never reach
			// outputStream. Listeners are told finished before this flush happens.
			bos.flush();
		} catch (IOException e) {
			bis.close();
			throw e;
		}
		// Only the input is closed here; outputStream stays open.
		bis.close();
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void interrupt() {
		interrupt = true;
	}

	public boolean isInterrupted() {
		return interrupt;
	}

}
