/*
 * Writes a download into a file section. It stops when the section reports it is full, the stream
 * ends or interrupt() is called. Progress counts come from the section's position before and after
 * each write, not from the bytes read. A single event object, held as a field, is reused across
 * calls and notifications. The stream is not closed here.
 */
package com.ibm.ecc.common.ftp.handler;

import com.ibm.ecc.common.ftp.file.manage.FileSectionIfc;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileSectionDownloadHandler extends AbstractTransferStatusListenTarget implements DownloadStreamHandlerIfc {

	static final String COPYRIGHT = " Licensed Materials - Property of IBM," +
			" (C) COPYRIGHT 2007 All Rights Reserved. " +
			"US Government Users restricted Rights -  Use, Duplication or " +
			"Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	
	private FileSectionIfc fileSection;
	private int bufferSize = 1460;
	private volatile boolean interrupt = false;
	//for buffering the update event
	private TransferStatusEvent event = new TransferStatusEvent (TransferEventIfc.TRANSFER_TYPE_DOWNLOAD);
	
	public FileSectionDownloadHandler(FileSectionIfc fs){
		this.fileSection = fs;
	}
	
	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void handleInputStream (InputStream is) throws IOException{
		interrupt = false;
		long downloadSize = 0;
		BufferedInputStream bis = new BufferedInputStream(is);
		
		byte[] buffer = new byte[bufferSize];
		int len = 0;
		
		try {
			// isFull is checked before reading, so a full section stops the loop without consuming
			// more stream data. A chunk read after an interrupt is dropped.
			while(!fileSection.isFull() && (len = bis.read(buffer)) != -1 && !isInterrupted()) {
				event.setName(Thread.currentThread().getName());
				long writtenBytes = fileSection.getPos();
				fileSection.write(buffer, 0, len);

				// For example, if the position moves from 4000 to 5000 while len is 1460, the
				// update reports 1000 new bytes.
				writtenBytes = fileSection.getPos() - writtenBytes;
				downloadSize += writtenBytes;
				
				event.setTransferedBytes(downloadSize);
				event.setNewBytes(writtenBytes);
				notifyUpdate(event);
				
			}

			if(isInterrupted()) {
				notifyTransferInterrupted(event);
			} else {
				notifyTransferFinished(event);
			}
		} catch (IOException e) {
			// The exception is rethrown unchanged and nothing is closed, so listeners get neither
			// a finish nor an interrupt event.
			throw e;
		}
	}

	public void interrupt() {
		interrupt = true;
		
	}

	public boolean isInterrupted() {
		return interrupt;
	}

}
