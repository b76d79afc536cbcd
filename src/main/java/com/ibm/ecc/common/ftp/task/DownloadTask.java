package com.ibm.ecc.common.ftp.task;

import com.ibm.ecc.common.ftp.FTPClientIfc;
import com.ibm.ecc.common.ftp.exception.DownloadException;
import com.ibm.ecc.common.ftp.file.manage.FileSectionIfc;
import com.ibm.ecc.common.ftp.handler.FileSectionDownloadHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A Download task is a runnable task which download the file section in the
 * FileSection object.
 * 
 * 
 */
public class DownloadTask implements Runnable {

	static final String COPYRIGHT = " Licensed Materials - Property of Northwind Systems, "
			+ "(C) COPYRIGHT 2007 All Rights Reserved. "
			+ "US Government Users restricted Rights - "
			+ " Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.";

	/**
	 * state constant
	 */
	public static final class State {
		/**
		 * when the task is created but not yet finished
		 */
		public static final int CREATED = 0;
		/**
		 * when the task is successfully finished
		 */
		public static final int FINISHED = 1;
		/**
		 * when the task is errored
		 */
		public static final int ERROR = 2;
	}

	/**
	 * @param ftpclient
	 * @param remotefile
	 * @param fileSection
	 */
	public DownloadTask(FTPClientIfc ftpclient, String remotefile,
			FileSectionIfc fileSection) {
		super();

		this.ftpClient = ftpclient;
		this.remoteFileName = remotefile;
		this.fileSection = fileSection;
	}

	/**
	 * which ftpclient use for this task.
	 */
	private FTPClientIfc ftpClient;

	/**
	 * which file section should deal
	 */
	private FileSectionIfc fileSection;

	/**
	 * the remote file name which is to be downloaded
	 */
	private String remoteFileName;

	/**
	 * the exception happened during the downloading process
	 */
	private Exception exception;

	/**
	 * current state of the transfer
	 */
	private int taskState = State.CREATED;

	/**
	 * download status listenner list
	 */
	private List taskStatusListenners = new ArrayList();

	/**
	 * get the exception happened during the task
	 * 
	 * @return
	 */
	public Exception getException() {
		// Null unless run ended with a DownloadException.
		return exception;
	}

	/**
	 * Lets the anonymous event created in run return this task.
	 */
	private DownloadTask downloadTask = this;

	/**
	 * get the current state of the transfer
	 * 
	 * @return
	 */
	public int getState() {
		// Stays CREATED while running, and also when run ends with any exception other than
		// DownloadException.
		return taskState;
	}

	/**
	 * do the download actions
	 */
	public void run() {
		/**
		 * create a handler the get the section of the file
		 */
		FileSectionDownloadHandler downloadHandler = new FileSectionDownloadHandler(
				fileSection);
		// Only DownloadException is caught here. Any other exception leaves the state CREATED and
		// propagates, but listeners are still notified from the finally block.
		try {
			/**
			 * download the file section
			 */
			ftpClient.download(remoteFileName, downloadHandler);
			/**
			 * after a success download, the state of the task is FINISHED.
			 */
			taskState = State.FINISHED;
		} catch (DownloadException e) {
			/**
			 * if an exception is arises, save the exception and set the state
			 * to ERROR
			 */
			exception = e;
			// The client is flagged as well as the task, so code holding only the client can see
			// the failure.
			ftpClient.setErrored(true);
			taskState = State.ERROR;
		} finally {
			/**
			 * finally the result of this downloading task will always notify
			 * the DownloadTaskStatusListenerIfc .
			 */
			notifyTaskFinished(new DownloadTaskEventIfc() {

				public DownloadTask getTask() {
					return downloadTask;
				}

			});
		}
	}

	/**
	 * add download task status listenner
	 */
	public void addDownloadTaskStatusListener(
			DownloadTaskStatusListenerIfc listener) {
		// A listener that is already registered is not added again, so it is notified once per
		// run.
		if (!taskStatusListenners.contains(listener))
			taskStatusListenners.add(listener);
	}

	public void removeTransferListener(DownloadTaskStatusListenerIfc listener) {
		// Removing a listener that is not registered has no effect.
		taskStatusListenners.remove(listener);

	}

	/**
	 * notify the listenners after the download task is finished, sucess or
	 * failure.
	 * 
	 * @param event
	 *            the download task event
	 * @see DownloadTaskEventIfc
	 */
	protected void notifyTaskFinished(DownloadTaskEventIfc event) {
		// Listeners run on the thread that ran the task, in the order they were added. If a
		// listener adds or removes listeners here, the ArrayList iterator throws, and an exception
		// from one listener skips the rest.
		Iterator itr = taskStatusListenners.iterator();
		while (itr.hasNext()) {
			DownloadTaskStatusListenerIfc listener = (DownloadTaskStatusListenerIfc) itr
					.next();
			listener.taskFinished(event);
		}
	}

	/**
	 * @return the FTPClient Object
	 */
	public FTPClientIfc getFTPclient() {
		return ftpClient;
	}

	public FileSectionIfc getFileSection() {
		return fileSection;
	}
}
