/*
 * Copies a download into the output stream given at construction, in chunks of up to bufferSize
 * bytes. Listeners are notified after every chunk with its size and the running total, then once
 * with finish or interrupt. One event object is changed and reused for every notification, so a
 * listener that keeps it will see later values. Calling interrupt() from another thread stops the
 * loop at the next chunk.
 */
package com.ibm.ecc.common.ftp.handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultDownloadStreamHandler extends
		AbstractTransferStatusListenTarget implements DownloadStreamHandlerIfc {

	static final String COPYRIGHT = " Licensed Materials - Property of IBM,"
			+ " (C) COPYRIGHT 2007 All Rights Reserved. "
			+ "US Government Users restricted Rights -  Use, Duplication or "
			+ "Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private int bufferSize = 1024;
	private OutputStream outputStream;
	private volatile boolean interrupt = false;

	public DefaultDownloadStreamHandler(OutputStream os) {
		this.outputStream = os;
	}

	/**
	 * Copies the whole stream to the output stream given at construction and then closes that
	 * output stream, also when the copy fails. The input stream is left open.
	 */
	public void handleInputStream(InputStream inputStream) throws IOException {
		interrupt = false;
		TransferStatusEvent event = new TransferStatusEvent(
				TransferEventIfc.TRANSFER_TYPE_DOWNLOAD);
		event.setName(Thread.currentThread().getName());
		
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		BufferedOutputStream bos = new BufferedOutputStream(outputStream);

		long cnt = 0;

		// bufferSize is read once per call, so a change affects only later transfers. It must be
		// positive: zero makes read return 0 forever, and a negative size throws.
		byte[] buffer = new byte[bufferSize];
		int len = 0;

		try {
			// The read comes before the interrupt check, so a chunk read after an interrupt is
			// dropped unwritten. With 1024 bytes and 2500 input, chunks of 1024, 1024 and 452 give
			// totals 1024, 2048 and 2500.
			while ((len = (bis.read(buffer))) > -1 && !(isInterrupted())) {
				bos.write(buffer, 0, len);
				cnt += len;

				event.setNewBytes(len);
				event.setTransferedBytes(cnt);
				notifyUpdate(event);
				
			}

			if (isInterrupted()) {
				notifyTransferInterrupted(event);
			} else {
				notifyTransferFinished(event);
			}
			
			// Listeners hear finish before this flush, so bytes still held in bos may not have
			// reached the output yet.
			bos.flush();
		} catch (IOException e) {
			outputStream.close();
			throw e;
		}
		// Closing bos also closes outputStream.
		bos.close();
	}

	public void interrupt() {
		interrupt = true;
	}

	public boolean isInterrupted() {
		return interrupt;
	}

	public int getBufferSize() {
		return this.bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

}
