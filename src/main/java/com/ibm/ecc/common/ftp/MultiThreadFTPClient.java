package com.ibm.ecc.common.ftp;

import com.ibm.ecc.common.ftp.exception.ConnectException;
import com.ibm.ecc.common.ftp.exception.DownloadException;
import com.ibm.ecc.common.ftp.exception.ExecuteException;
import com.ibm.ecc.common.ftp.exception.FTPException;
import com.ibm.ecc.common.ftp.exception.ListException;
import com.ibm.ecc.common.ftp.exception.LoginException;
import com.ibm.ecc.common.ftp.exception.UploadException;
import com.ibm.ecc.common.ftp.file.manage.FileSectionIfc;
import com.ibm.ecc.common.ftp.file.manage.FileSplitInfo;
import com.ibm.ecc.common.ftp.handler.AbstractTransferStatusListenTarget;
import com.ibm.ecc.common.ftp.handler.DefaultDownloadStreamHandler;
import com.ibm.ecc.common.ftp.handler.DownloadStreamHandlerIfc;
import com.ibm.ecc.common.ftp.handler.TransferEventIfc;
import com.ibm.ecc.common.ftp.handler.TransferStatusListenerIfc;
import com.ibm.ecc.common.ftp.handler.UploadStreamHandlerIfc;
import com.ibm.ecc.common.ftp.list.ListContentIfc;
import com.ibm.ecc.common.ftp.list.ListRecordIfc;
import com.ibm.ecc.common.ftp.msg.ClientMessageListenerIfc;
import com.ibm.ecc.common.ftp.msg.RecivedMessageEventIfc;
import com.ibm.ecc.common.ftp.msg.SendMessageEventIfc;
import com.ibm.ecc.common.ftp.task.DownloadTask;
import com.ibm.ecc.common.ftp.task.DownloadTaskEventIfc;
import com.ibm.ecc.common.ftp.task.DownloadTaskStatusListenerIfc;
import com.ibm.ecc.common.ftp.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.net.SocketFactory;

/**
 * MultiThreadFTPClient is the implementation of FTPClientIfc. It splits a
 * file into sections and takes one FTPClient when it tries to download a
 * section of the file. After it finishes downloading, the FTPClient will be
 * released. When all the sections of the file have been downloaded, the
 * multi-thread download is finished.
 */
public class MultiThreadFTPClient extends AbstractTransferStatusListenTarget implements
		FTPClientIfc, TransferStatusListenerIfc, ClientMessageListenerIfc,
		DownloadTaskStatusListenerIfc {
	static final String COPYRIGHT = " Licensed Materials - Property of Example Corp, "
			+ "(C) COPYRIGHT 2007 All Rights Reserved. "
			+ "US Government Users restricted Rights -  "
			+ "Use, Duplication or Disclosure restricted "
			+ "by GSA ADP Schedule Contract with Example Corp.";

	private boolean connected = false;

	private boolean logined = false;

	/**
	 * the single clients that connect() and login() are delegated to
	 */
	private FTPClientIfc[] ftpClients;

	/**
	 * the thread num, also the number of sections a downloaded file is split
	 * into
	 */
	private int threadNum = 1;

	private String ftpClientClassName;

	private String host;

	private int port = -1;

	private String userName;

	private String password;

	private SocketFactory socketFactory;

	/**
	 * Retry limit for creating and renaming the partial file. The loops allow this many retries
	 * plus the first attempt.
	 */
	private int retryCreateTimes = 5;

	/**
	 * clients which are under downloading usage
	 */
	private List downloadingClients = Collections
			.synchronizedList(new LinkedList());

	/**
	 * file sections are using by client
	 */
	private List downloadingFileSection = Collections.synchronizedList(new LinkedList());

	/**
	 * these clients are logined to FTPServer and are not used
	 */
	private List loginedClients = Collections.synchronizedList(new LinkedList());

	private List erroredClients = Collections.synchronizedList(new ArrayList());

	/**
	 * Monitor used for waiting in getUsableClient and for notifyAll in returnLoginedClient.
	 */
	private Object usableClientLock = new Object();

	private List messageListeners = Collections.synchronizedList(new ArrayList());

	private boolean exceptionOccur = false;

	private volatile boolean interrupted = false;

	/**
	 * Set by interrupt and cleared when the download loop exits. interrupted itself stays set
	 * until the next download call.
	 */
	private volatile boolean beingInterrupted = false;

	private Exception exception = null;

	private boolean autoResume = true;

	private int timeOut = DEFAULT_TIME_OUT;

	private int bufferSize = DEFAULT_BUFFER_SIZE;

	/**
	 * Number of leading bytes compared between the remote file and a partial file before resuming.
	 */
	private int COMPARE_LENGTH = 100;

	private boolean transferInterrupted = false;

	/**
	 * Multithread FTP client built by the specified thread number,it will create
	 * FTPClient by default
	 * 
	 * @param threadNum
	 * @throws FTPException
	 * @throws ClassNotFoundException
	 */
	public MultiThreadFTPClient(int threadNum) throws FTPException,
			ClassNotFoundException {
		this(threadNum, FTPClient.class.getName());
	}
	
	/**
	 * Multithread FTP client built by the specified thread number and class
	 * name of FTP client instance ,it will create one client instance by using
	 * newInstance() and further ones on demand,so the variable -
	 * ftpClientClassName can not be null or empty
	 * 
	 * @param threadNum
	 *            int
	 * @param singleClientClassName
	 *            String
	 * @throws FTPException
	 */
	public MultiThreadFTPClient(int threadNum, String singleClientClassName)
			throws FTPException {

		// Only one client is created up front. The rest are created on demand by getUsableClient,
		// so the class name must stay valid for the life of this object.
		this.threadNum = threadNum;
		this.ftpClientClassName = singleClientClassName;
		this.ftpClients = new FTPClientIfc[1];
		this.ftpClients[0] = createInstance(ftpClientClassName);
		this.ftpClients[0].addTransferListener(this);
		this.ftpClients[0].addClientMessageListener(this);

	}

	/**
	 * The class needs an accessible no-argument constructor and must implement FTPClientIfc. Any
	 * failure is reported as FTPException.
	 */
	private FTPClientIfc createInstance(String singleClientClassName)
			throws FTPException {
		Object clientInstance = null;
		try {
			clientInstance = Class.forName(singleClientClassName).newInstance();

		} catch (InstantiationException e) {
			throw new FTPException(
					"The class name:"
							+ singleClientClassName
							+ " is interface or abstract class, can not be instanciated",
					e);
		} catch (IllegalAccessException e) {
			throw new FTPException(
					"Can not be instanciated because of security reason", e);
		} catch (ClassNotFoundException e) {
			throw new FTPException("The class name:" + singleClientClassName
					+ " can not be found", e);
		}
		if (clientInstance instanceof FTPClientIfc) {
			FTPClientIfc ftpclient = (FTPClientIfc) clientInstance;
			return ftpclient;
		}
		throw new FTPException("single client instance created using class name:"
				+ singleClientClassName + " is null.");
	}

	/**
	 * re-create a connected & logined FTP client
	 * 
	 * @throws FTPException
	 * @return FTPClient
	 */
	private FTPClientIfc createReuseClient() throws FTPException {
		/*
		 * test the ftpClientClassName
		 */
		if (StringUtil.isEmpty(ftpClientClassName)) {
			throw new FTPException(
					"can not recreate the usable ftp client because ftpClientClassName is empty");
		}
		FTPClientIfc client = createInstance(ftpClientClassName);
		client.addClientMessageListener(this);
		client.addTransferListener(this);

		if (client != null) {
			/*
			 * test the host and port
			 */
			if (StringUtil.isEmpty(host) || port == -1) {
				throw new FTPException(
						"can not recreate the usable ftp client because host or port is empty host:"
								+ host + " port:" + port);
			}
			if (client.connect(host, port)) {
				/*
				 * test the user and password , if success then return , else
				 * throw exception
				 */
				if (StringUtil.isEmpty(userName)
						|| StringUtil.isEmpty(password)) {
					client.disconnect();
					// The password is masked in the message and never included.
					throw new FTPException(
							"can not recreate the usable ftp client because username or password is empty, username:"
									+ userName + " password:"
									+ (StringUtil.isEmpty(password) ? "" : "******"));
				}
				try {
					if (client.login(userName, password)) {
						return client;
					} else {
						throw new FTPException(
								"Can not login to server when recreate the usable ftp client");
					}
				} catch (FTPException e) {
					client.disconnect();
					throw e;
				}
			} else {
				throw new FTPException(
						"Can not connect to server when recreate the usable ftp client");
			}

		} else {
			throw new FTPException("Can not recreate the usable ftp client");
		}

	}

	/**
	 * The partial name is the local name plus "." plus the remote modification time in
	 * milliseconds. "a.bin" with time 1000 becomes "a.bin.1000". A new remote version therefore
	 * never resumes an old partial file. lastModifyDate must not be null.
	 */
	private String genPartialFileName(String fileName, Date lastModifyDate) {
		return new StringBuffer(String.valueOf(fileName)).append(".").append(
				lastModifyDate.getTime()).toString();
	}

	/**
	 * Reverses genPartialFileName by cutting at the last dot: "a.bin.1000" becomes "a.bin". The
	 * name must contain a dot, or substring throws.
	 */
	private String getFileName(String partialFileName) {
		return partialFileName.substring(0, partialFileName.lastIndexOf('.'));
	}

	/**
	 * Reads at most COMPARE_LENGTH bytes from the start of the remote file through a pooled
	 * client. The array is trimmed to the bytes actually received.
	 */
	private byte[] readBytesFromRemoteFile(String remoteFileName)
			throws DownloadException {
		byte[] bytes = new byte[this.COMPARE_LENGTH];
		byte[] actualBytes = null;
		try {
			int len = this.download(remoteFileName, bytes);
			if (len != this.COMPARE_LENGTH) {
				actualBytes = new byte[len];
				System.arraycopy(bytes, 0, actualBytes, 0, len);
				return actualBytes;
			} else {
				return bytes;
			}
		} catch (DownloadException e) {
			actualBytes = new byte[0];
			throw new DownloadException(
					"Download Exception occurs will download bytes from file:"
							+ remoteFileName, e);
		}
	}

	/**
	 * Only section 0 is read, because the comparison needs the first bytes of the file. A missing
	 * section yields an empty array, which forces a fresh download.
	 */
	private byte[] readBytesFromLocalFile(FileSplitInfo fileSplitInfo)
			throws IOException {
		byte[] bytes = new byte[this.COMPARE_LENGTH];
		FileSectionIfc fileSection = fileSplitInfo.getFileSection(0);
		if (fileSection == null)
			return new byte[0];
		int readedLen = fileSection.read(bytes);
		if (readedLen < bytes.length) {
			byte[] newbytes = new byte[readedLen];
			System.arraycopy(bytes, 0, newbytes, 0, readedLen);
			return newbytes;
		} else {
			return bytes;
		}
	}

	/**
	 * Returns the first section that is neither complete nor owned by a running task. It returns
	 * null when every section is complete or taken.
	 */
	private FileSectionIfc getFileSection(FileSplitInfo fileSplitInfo) {
		for (int i = 0; i < fileSplitInfo.getFileSectionNum(); i++) {
			FileSectionIfc fileSection = fileSplitInfo.getFileSection(i);
			if (!fileSection.isFull() && !this.downloadingFileSection.contains(fileSection)) {
				return fileSection;
			}
		}
		return null;
	}

	/**
	 * A complete file is cut to its raw size and closed before it takes the final name. An
	 * incomplete file is only closed and keeps its partial name, so a later call can resume it.
	 */
	private void closeFileSplitInfo(FileSplitInfo fileSplitInfo)
			throws IOException {
		boolean renameSuccess = false;
		int tempRetry = 0;
		try {
			if (fileSplitInfo.isFull()) {
				fileSplitInfo.truncatToRawSize();
				fileSplitInfo.close();

				String dest = getFileName(fileSplitInfo.getFile()
						.getAbsolutePath());

				// Rename is tried up to retryCreateTimes + 1 times. The exception is thrown only
				// if every attempt fails.
				do {
					renameSuccess = fileSplitInfo.renameFileTo(dest);
					tempRetry++;
					System.out.println(new StringBuffer("Retry rename file!")
							.append(tempRetry).toString());
				} while(tempRetry <= retryCreateTimes && !renameSuccess);
				if (!renameSuccess)
					throw new IOException(new StringBuffer(
							"Faild to rename partial file to original file ")
							.append(fileSplitInfo.getFile().getAbsolutePath())
							.toString());
			} else {
				fileSplitInfo.close();
			}
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Closes split info that is given up; its partial file stays.
	 */
	private void closeErroredInfo(FileSplitInfo fileSplitInfo) {
		try {
			fileSplitInfo.close();
		} catch (IOException closeError) {
			/* ignore if cannot close errored info */
		}
	}

	/**
	 * return an idle logined client, or create a new one if there is none
	 * 
	 * @return FTPClient
	 * @throws FTPException
	 */
	protected FTPClientIfc getUsableClient() throws FTPException {

		FTPClientIfc client = null;

		if (this.loginedClients.size() > 0) {
			client = (FTPClientIfc) this.loginedClients.remove(0);
			downloadingClients.add(client);
		} else {
			boolean flag = false;
			try {
				client = createReuseClient();
			} catch (FTPException e) {
				flag = true;
				e.printStackTrace();
			} finally {
				// If no client could be made but others are busy, wait up to 60 seconds for one to
				// be returned. There is no second attempt after the wait: a null client reaches
				// the check below and the call throws.
				if (flag || client == null || !client.isConnected()
						|| !client.isLogined()) {
					if (this.downloadingClients.size() > 0) {
						synchronized (this.usableClientLock) {
							try {
								this.usableClientLock.wait(60000); // 1 minute
							} catch (InterruptedException e) {
								throw new FTPException("Thread InterruptedException occurs",e);
							}
						}
					} else {
						throw new FTPException(
								"There is no any usable client, and faild to recreate usable client");
					}
				} else {
					// A client that joins while an interrupt is in effect is interrupted at once,
					// so it cannot start a fresh transfer.
					if (this.interrupted)
						client.interrupt();
					downloadingClients.add(client);
				}
			}
		}

		if (client == null) {
			throw new FTPException("There is no any usable client");
		}
		// Settings are applied on every hand-out, because factory, buffer size or timeout may have
		// changed since the client was created, and a section download may have left an offset.
		if (this.socketFactory != null) {
			client.setSocketFactory(this.socketFactory);
		}
		client.setBufferSize(this.bufferSize);
		client.setTimeOut(this.timeOut);
		client.setOffset(0);
		return client;

	}

	/**
	 * Errored clients are dropped from ftpClients, disconnected if still logged in, and then
	 * forgotten. A disconnect failure is ignored so the others are still processed.
	 */
	protected void releaseErrorClients() {
		List remaining = new ArrayList(Arrays.asList(ftpClients));
		remaining.removeAll(this.erroredClients);
		ftpClients = new FTPClientIfc[remaining.size()];
		for (int i = 0; i < ftpClients.length; i++)
			ftpClients[i] = (FTPClientIfc) remaining.get(i);
		// and disconnect them, too
		synchronized (this.erroredClients) {
			Iterator itr = this.erroredClients.iterator();
			while (itr.hasNext()) {
				FTPClientIfc client = (FTPClientIfc) itr.next();
				if (client.isConnected() && client.isLogined()) {
					try {
						client.disconnect();
					} catch (FTPException e) { /* ignore */ }
				}
			}
			this.erroredClients.clear();
		}
	}

	/**
	 * when a client finishes using, it should be released
	 * 
	 * @param client
	 *            FTPClient
	 */
	protected void returnLoginedClient(FTPClientIfc client) {
		// Every client taken with getUsableClient must come back here. This moves it out of the
		// busy list into either the idle pool or the errored list, and wakes threads waiting in
		// getUsableClient.
		if (client == null) {
			return;
		}
		this.downloadingClients.remove(client);
		// release error clients
		if (client.isErrored()) {
			if (!this.erroredClients.contains(client))
				this.erroredClients.add(client);
		} else {
			if (!this.loginedClients.contains(client))
				this.loginedClients.add(client);
		}
		if (!this.loginedClients.contains(client)
				&& !this.erroredClients.contains(client)) {
			this.loginedClients.add(client);
		}
		synchronized (this.usableClientLock) {
			this.usableClientLock.notifyAll();
		}

	}

	protected void notifyClientMessageSentEvent(SendMessageEventIfc event) {
		synchronized (this.messageListeners) {
			Iterator itr = this.messageListeners.iterator();
			while (itr.hasNext()) {
				ClientMessageListenerIfc listener = (ClientMessageListenerIfc) itr.next();
				listener.messageSent(event);
			}
		}
	}

	protected void notifyClientMessageRecivedEvent(RecivedMessageEventIfc event) {
		synchronized (this.messageListeners) {
			Iterator itr = this.messageListeners.iterator();
			while (itr.hasNext()) {
				ClientMessageListenerIfc listener = (ClientMessageListenerIfc) itr.next();
				listener.messageRecived(event);
			}
		}
	}

	/**
	 * Only the clients in ftpClients are updated here. Clients created later get the factory in
	 * getUsableClient.
	 */
	public void setSocketFactory(SocketFactory socketFactory) {
		this.socketFactory = socketFactory;
		for (int i = 0; i < this.ftpClients.length; i++) {
			this.ftpClients[i].setSocketFactory(this.socketFactory);
		}
	}

	/**
	 * connect all the single clients ,if any succeeds , the result will be
	 * success
	 * 
	 * @throws ConnectException
	 * @param host
	 *            String
	 * @param port
	 *            int
	 * @return boolean
	 */
	public synchronized boolean connect(String host, int port)
			throws ConnectException {
		this.host = host;
		this.port = port;
		List exceptionList = new ArrayList();
		boolean returnValue = false;
		for (int i = 0; i < this.ftpClients.length; i++) {
			try {
				returnValue |= this.ftpClients[i].connect(host, port);
			} catch (ConnectException ce) {
				exceptionList.add(ce);
			}
		}
		this.connected = returnValue;
		return returnValue;
	}

	/**
	 * Getter for property timeOut.
	 * 
	 * @return Value of property timeOut.
	 */
	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * Setter for property timeOut.
	 * 
	 * @param timeOut
	 *            New value of property timeOut.
	 */
	public void setTimeOut(int timeOut) {
		// A negative value falls back to 30000 ms. Zero is passed through unchanged. The value is
		// pushed to both idle and busy clients.
		if (timeOut < 0) {
			this.timeOut = DEFAULT_TIME_OUT;
		} else {
			this.timeOut = timeOut;
		}
		// Iterating a Collections.synchronizedList needs the list's own lock held, or a concurrent
		// add or remove can break the iteration. The same holds for every such loop in this class.
		synchronized (this.loginedClients) {
			Iterator itr = this.loginedClients.iterator();
			while (itr.hasNext()) {
				FTPClientIfc client = (FTPClientIfc) itr.next();
				client.setTimeOut(this.timeOut);
			}
		}
		synchronized (this.downloadingClients) {
			Iterator itr = this.downloadingClients.iterator();
			while (itr.hasNext()) {
				FTPClientIfc client = (FTPClientIfc) itr.next();
				client.setTimeOut(this.timeOut);
			}
		}
	}

	/**
	 * Getter for property autoResume.
	 * 
	 * @return Value of property autoResume.
	 * 
	 */
	public boolean isAutoResume() {
		return this.autoResume;
	}

	/**
	 * Setter for property autoResume.
	 * 
	 * @param autoResume
	 *            New value of property autoResume.
	 * 
	 */
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	/**
	 * login all the connected single clients ,if any succeeds , the result will
	 * be success
	 * 
	 * @throws LoginException
	 * @param userid
	 *            String
	 * @param pwd
	 *            String
	 * @return boolean
	 */
	public synchronized boolean login(String userid, String pwd)
			throws LoginException {
		this.userName = userid;
		this.password = pwd;
		List expList = new ArrayList();
		boolean returnValue = false;
		for (int i = 0; i < this.ftpClients.length; i++) {
			try {
				if (this.ftpClients[i].isConnected()) {
					boolean flag = this.ftpClients[i].login(userid, pwd);
					if (flag && !this.loginedClients.contains(this.ftpClients[i])) {
						this.loginedClients.add(this.ftpClients[i]);
					}
					returnValue |= flag;
				}
			} catch (LoginException e) {
				expList.add(e);
			}

		}
		this.logined = returnValue;
		return returnValue;

	}

	/**
	 * send the same command to all the idle logined clients
	 * 
	 * @throws ExecuteException
	 * @param cmdStr
	 *            String
	 * @return String
	 */
	public String execute(String cmdStr) throws ExecuteException {
		synchronized (this.loginedClients) {
			Iterator itr = this.loginedClients.iterator();
			while (itr.hasNext()) {
				FTPClientIfc client = (FTPClientIfc) itr.next();
				client.execute(cmdStr);
			}
		}
		return "220 the cmd string has been executed by Multi thread client";

	}

	public void download(String remoteFileName,
			DownloadStreamHandlerIfc downloadHandler) throws DownloadException {
		FTPClientIfc client = null;
		try {
			client = this.getUsableClient();
		} catch (FTPException e) {
			throw new DownloadException("Exception occurs when get  usable client", e);
		}
		try {
			client.download(remoteFileName, downloadHandler);
		} finally {
			this.returnLoginedClient(client);
		}
	}

	/**
	 * 
	 * download the file using multi-thread method, all the resources involved
	 * will be returned to normal status which can used for next session
	 * 
	 * @param remoteFileName
	 *            String
	 * @param localFileName
	 *            String
	 * @throws DownloadException
	 */
	public synchronized void download(String remoteFileName,
			String localFileName) throws DownloadException {

		File partialFile = null;
		FileSplitInfo fileSplitInfo = null;
		/*
		 * just clear the file section list, the file section is used when
		 * interrupted is triggered
		 */
		this.downloadingFileSection.clear();
		this.interrupted = false;
		this.beingInterrupted = false;
		this.exceptionOccur = false;
		this.transferInterrupted = false;
		long size = -1;
		Date lastModifyDate;

		try {
			size = this.size(remoteFileName);
			lastModifyDate = null;
		} catch (FTPException sizeError) {
			throw new DownloadException(
					new StringBuffer("Exception occurs when get size of remotefile:")
					.append(remoteFileName).toString(), sizeError);
		}
		try {
			lastModifyDate = this.getLastModifyTime(remoteFileName);
		} catch (FTPException dateError) {
			throw new DownloadException(
					new StringBuffer("Exception occrus when get last modify date of file:")
					.append(remoteFileName).toString(), dateError);
		}
		
		String partialFileName = genPartialFileName(localFileName,
				lastModifyDate);
		partialFile = new File(partialFileName);
		System.out.println(new StringBuffer("partialFile.exists()::").append(
				partialFile.exists()).toString());
		System.out.println(new StringBuffer("size > COMPARE_LENGTH::").append(
				size > this.COMPARE_LENGTH).toString());
		// Resume only when a partial file from the same remote modification time exists, the
		// remote file is longer than the 100-byte comparison window, and auto resume is on.
		// Otherwise the partial file is rebuilt from scratch.
		if (partialFile.exists() && size > this.COMPARE_LENGTH && isAutoResume()) {

			try {
				fileSplitInfo = FileSplitInfo.getFromFile(partialFile);
			} catch (IOException e) {
				if (fileSplitInfo != null) {
					try {
						fileSplitInfo.close();
					} catch (IOException closeError) {
						/* ignore if cannot close errored info */
					}
				}
				System.out.println("read file split info error");
				fileSplitInfo = null;
			}
			// compare the start of the remote file with the partial file
			if (fileSplitInfo != null) {
			// Split info that is dropped below is closed before the partial file is made anew.
			FileSplitInfo partialInfo = fileSplitInfo;
			byte[] remoteBytes;
			try {
				remoteBytes = readBytesFromRemoteFile(remoteFileName);
			} catch (DownloadException e) {
				closeErroredInfo(partialInfo);
				throw e;
			}
			try {

				byte[] localBytes = readBytesFromLocalFile(fileSplitInfo);
				if (remoteBytes.length == localBytes.length) {
					if (!Arrays.equals(remoteBytes, localBytes)) {
						fileSplitInfo = null;
					}
				} else {
					if (remoteBytes.length < localBytes.length) {
						byte[] tempBytes = new byte[remoteBytes.length];
						System.arraycopy(localBytes, 0, tempBytes, 0,
								remoteBytes.length);
						if (!Arrays.equals(remoteBytes, tempBytes)) {
							fileSplitInfo = null;
						}
					} else {
						// An empty local start means nothing usable was written, so the split info
						// is discarded and the download restarts.
						if (localBytes.length <= 0) {
							fileSplitInfo = null;
						} else {
							byte[] tempBytes = new byte[localBytes.length];
							System
									.arraycopy(remoteBytes, 0, tempBytes, 0,
											localBytes.length);
							if (!Arrays.equals(localBytes, tempBytes)) {
								fileSplitInfo = null;
							}
						}
					}

				}

			} catch (IOException e) {
				if (fileSplitInfo != null) {
					try {
						fileSplitInfo.close();
					} catch (IOException closeError) {
						/* ignore if cannot close errored info */
					}
				}
				System.out.println("read file split info error");
				fileSplitInfo = null;
			}
			if (fileSplitInfo == null) {
				closeErroredInfo(partialInfo);
			}
			}

		}
		// A file of size 0 or less is rejected, so FileSplitInfo is never created for empty
		// content.
		if (fileSplitInfo == null) {
			if (size <= 0) {
				throw new DownloadException("file size is 0");
			}
			try {
				boolean createSuccess = false;
				int tempRetry = 0;
				// Any stale partial file is deleted before each create attempt. With
				// retryCreateTimes at 5 the loop tries up to 6 times.
				do {
					if (partialFile.exists()) {
						System.out.println("patial file exists and delete it");
						boolean temp = partialFile.delete();
						System.out.println(new StringBuffer(
								"elete file successfully?").append(temp)
								.toString());
					}
					createSuccess = partialFile.createNewFile();
					tempRetry++;
					System.out.println(new StringBuffer("Retry create partial file!")
						.append(tempRetry).toString());
				} while (tempRetry <= retryCreateTimes && !createSuccess);
				if (!createSuccess)
					throw new DownloadException(new StringBuffer("can not create new file :")
						.append(partialFileName).toString());
				fileSplitInfo = FileSplitInfo.createNewInfo(partialFile,
						threadNum, size);
			} catch (FileNotFoundException e) {
				throw new DownloadException("FileNotFoundException occurs while create FileSplitInfo ", e);

			} catch (IOException e) {
				throw new DownloadException("IOException occurs while create FileSplitInfo ", e);
			}
		}

		// Dispatch loop. It polls every 100 ms and starts one task per free section. Each section
		// is in downloadingFileSection while a task owns it, so no more than the section count
		// (threadNum) of tasks run at once. An error stops the dispatch; it is thrown once the
		// running tasks have handed their clients back and the split info is closed.
		DownloadException taskError = null;
		while (true) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				taskError = new DownloadException(
						"Thread InterruptedException occurs while thread is sleeping", e1);
				this.interrupt();
			}
			// Leave when every section is complete, or when an interrupt was requested and every
			// task has handed its client back. Sections stay open until then, because running
			// tasks still write to them.
			if (fileSplitInfo.isFull()
					|| (this.beingInterrupted && this.downloadingClients.size() <= 0)) {
				try {
					// Cleared so the next download call is not stopped by this interrupt.
					this.beingInterrupted = false;
					this.closeFileSplitInfo(fileSplitInfo);
				} catch (IOException e) {
					e.printStackTrace();
					throw new DownloadException("Exception occurs when close the split info", e);
					
				}
				// release the error clients when success or interrupted
				this.releaseErrorClients();
				if (taskError != null) {
					throw taskError;
				}
				return;
			}

			FileSectionIfc fileSection = null;
			// get the file section which should be downloaded
			if ((fileSection = this.getFileSection(fileSplitInfo)) != null && !this.beingInterrupted) {
				FTPClientIfc client = null;
				try {
					client = this.getUsableClient();
				} catch (FTPException e) {
					taskError = new DownloadException(
							"Interrupt exception occrus while get usable client", e);
					this.beingInterrupted = true;
					continue;
				}
				if (client == null) {
					throw new DownloadException("There can not get any usable client");
				} else {
					// A failed task ends the download, and the partial file is kept for a later call.
					if (this.exceptionOccur) {
						this.exceptionOccur = false;
						taskError = new DownloadException(
								"Exception occurs during downloading ",
								this.exception);
						this.exception = null;
						this.beingInterrupted = true;
						this.returnLoginedClient(client);
						continue;
					}
				}

				if (!this.downloadingFileSection.contains(fileSection)) {
					this.downloadingFileSection.add(fileSection);
				}
				// Resume point for this section: its start in the file plus what it already holds.
				// A section starting at 4000 with 1500 bytes written asks the server for byte 5500
				// onward.
				client.setOffset(fileSection.getOffset() + fileSection.getPos());
				DownloadTask task = new DownloadTask(client, remoteFileName,
						fileSection);
				task.addDownloadTaskStatusListener(this);
				// Daemon threads, so a running section task does not keep the JVM alive.
				Thread thread = new Thread(task);
				thread.setDaemon(true);
				thread.start();
			}
		}

	}

	public void download(String remoteFileName,
			OutputStream localFileOutStream) throws DownloadException {
		this.download(remoteFileName, new DefaultDownloadStreamHandler(
				localFileOutStream));
	}

	public int download(String remoteFileName, byte[] storeBytes)
			throws DownloadException {
		int size = 0;
		FTPClientIfc client = null;
		try {
			client = this.getUsableClient();
			// A pooled client may still hold a section offset from a download task, so the offset
			// is reset to read from the start.
			client.setOffset(0);
		} catch (FTPException e) {
			throw new DownloadException("Exception occurs when get  usable client", e);
		}
		try {
			size = client.download(remoteFileName, storeBytes);
		} finally {
			this.returnLoginedClient(client);
		}
		return size;
	}

	public void upload(String remoteFileName, UploadStreamHandlerIfc uphandler)
			throws UploadException {
		FTPClientIfc client = null;
		try {
			client = this.getUsableClient();
		} catch (FTPException e) {
			throw new UploadException("Exception occurs when get  usable client", e);
		}
		if (client == null) {
			throw new UploadException("There can not get any usable client");
		}
		try {
			client.upload(remoteFileName, uphandler);
		} finally {
			this.returnLoginedClient(client);
		}
	}

	public void upload(String remoteFileName, String localFileName)
			throws UploadException {
		FTPClientIfc client = null;
		try {
			client = this.getUsableClient();
		} catch (FTPException e) {
			throw new UploadException("Exception occurs when get  usable client", e);
		}
		if (client == null) {
			throw new UploadException("There can not get any usable client");
		}
		try {
			client.upload(remoteFileName, localFileName);
		} finally {
			this.returnLoginedClient(client);
		}
	}

	public void upload(String remoteFileName, InputStream inputStream)
			throws UploadException {
		FTPClientIfc client = null;
		try {
			client = this.getUsableClient();
		} catch (FTPException e) {
			throw new UploadException("Exception occurs when get  usable client", e);
		}
		if (client == null) {
			throw new UploadException("There can not get any usable client");
		}
		try {
			client.upload(remoteFileName, inputStream);
		} finally {
			this.returnLoginedClient(client);
		}
	}

	/**
	 * 
	 * @throws FTPException
	 * @param remoteFileName
	 *            String
	 * @return long
	 */
	public long size(String remoteFileName) throws FTPException {
		FTPClientIfc client = this.getUsableClient();
		long size = 0;
		try {
			size = client.size(remoteFileName);
		} finally {
			this.returnLoginedClient(client);
		}
		return size;
	}

	/**
	 * 
	 * @throws FTPException
	 * @param remoteFileName
	 *            String
	 * @return Date
	 */
	public Date getLastModifyTime(String remoteFileName) throws FTPException {
		Date date = new Date();
		FTPClientIfc client = this.getUsableClient();
		try {
			date = client.getLastModifyTime(remoteFileName);
		} finally {
			this.returnLoginedClient(client);
		}
		return date;
	}

	public boolean isConnected() {
		return this.connected;

	}

	/**
	 * Requires a successful login and at least one client still held in the pool.
	 */
	public boolean isLogined() {
		if (this.logined
				&& (this.loginedClients.size() > 0 || this.downloadingClients
						.size() > 0))
			return true;
		else
			return false;
	}

	/**
	 * Sets both flags. interrupted stays true until the next download call. beingInterrupted ends
	 * the dispatch loop once all tasks have returned their clients.
	 */
	public void interrupt() {
		/*
		 * mark this client as interrupted and interrupt every idle and
		 * downloading client
		 */
		this.interrupted = true;
		this.beingInterrupted = this.interrupted;
		synchronized (this.loginedClients) {
			Iterator itr = this.loginedClients.iterator();
			while (itr.hasNext()) {
				FTPClientIfc client = (FTPClientIfc) itr.next();
				client.interrupt();
			}
		}
		synchronized (this.downloadingClients) {
			Iterator itr = this.downloadingClients.iterator();
			while (itr.hasNext()) {
				FTPClientIfc client = (FTPClientIfc) itr.next();
				client.interrupt();
			}
		}
	}

	public boolean isInterrupted() {
		return this.interrupted;
	}

	/**
	 * Event from client
	 * 
	 * @param event
	 */
	public void statusUpdated(TransferEventIfc event) {
		this.notifyUpdate(event);
	}

	/**
	 * Event from client
	 * 
	 * @param event
	 */
	public void transferFinished(TransferEventIfc event) {
		if (event.getTransferType() == TransferEventIfc.TRANSFER_TYPE_DOWNLOAD) {
			this.notifyTransferFinished(event);
		} else {
			this.notifyTransferFinished(event);
		}
	}

	/**
	 * Event from client,the target listeners will only receive interrupt event
	 * once
	 * 
	 * @param event
	 */
	public void transferInterrupted(TransferEventIfc event) {
		// Listeners hear about an interrupt only once per download call. The flag is reset when a
		// download starts.
		if (!this.transferInterrupted) {
			this.notifyTransferInterrupted(event);
			this.transferInterrupted = true;
		}
	}

	public void addClientMessageListener(ClientMessageListenerIfc msgListener) {
		if (!this.messageListeners.contains(msgListener)) {
			this.messageListeners.add(msgListener);
		}
	}

	public void removeClientMessageListener(ClientMessageListenerIfc msgListener) {
		this.messageListeners.remove(msgListener);

	}

	public String getReplyCode() {
		return null;
	}

	public String getReplyString() {
		return null;
	}

	/**
	 * @throws FTPException
	 */
	public void disconnect() throws FTPException {
		this.logined = false;
		this.connected = false;
		synchronized (this.loginedClients) {
			Iterator itr = this.loginedClients.iterator();
			while (itr.hasNext()) {
				FTPClientIfc client = (FTPClientIfc) itr.next();
				client.disconnect();
			}
			// A later connect and login start the pool anew.
			this.loginedClients.clear();
		}
	}

	/**
	 * 
	 * @param msgEvnt
	 *            SendMessageEventIfc
	 */
	public void messageSent(SendMessageEventIfc msgEvnt) {
		// client sent message to server
		this.notifyClientMessageSentEvent(msgEvnt);
	}

	/**
	 * 
	 * @param msgEvnt
	 *            RecivedMessageEventIfc
	 */
	public void messageRecived(RecivedMessageEventIfc msgEvnt) {
		// client received message from server
		this.notifyClientMessageRecivedEvent(msgEvnt);
	}

	/**
	 * Invoked when a download task is finished,including failed and successful
	 * 
	 * @param event
	 *            DownloadTaskEventIfc
	 */
	public void taskFinished(DownloadTaskEventIfc event) {
		/*
		 * first remove this 'section' from the 'section using list' , so the
		 * main thread can send other 'section' fragment for downloading
		 */
		DownloadTask downloadTask = event.getTask();
		// The section is freed before the client is returned. The dispatch loop can then pick it
		// again if it is still incomplete, for example after a failed task.
		this.downloadingFileSection.remove(downloadTask.getFileSection());
		/*
		 * if the task finished with an exception, record the exception so the
		 * main thread knows
		 */
		if (downloadTask.getState() == DownloadTask.State.ERROR) {
			this.exceptionOccur = true;
			this.exception = downloadTask.getException();
		}
		/*
		 * return the logined client for being used for other section downloading
		 */
		this.returnLoginedClient(downloadTask.getFTPclient());

	}

	/**
	 * 
	 * @param dirName
	 *            String
	 * @return ListContent
	 * @throws ListException
	 */
	public ListContentIfc listDir(String dirName) throws ListException {
		FTPClientIfc client = null;
		try {
			client = this.getUsableClient();
			ListContentIfc content = client.listDir(dirName);
			return content;
		} catch (FTPException e) {
			throw new ListException(
					"Can not get usable client in multi thread client", e);
		} finally {
			if (client != null) {
				this.returnLoginedClient(client);
			}
		}
	}

	/**
	 * 
	 * @param remoteFileName
	 *            String
	 * @return ListRecord
	 * @throws ListException
	 */
	public ListRecordIfc listFile(String remoteFileName) throws ListException {
		FTPClientIfc client = null;
		try {
			client = this.getUsableClient();
			ListRecordIfc record = client.listFile(remoteFileName);
			return record;
		} catch (FTPException e) {
			throw new ListException(
					"Can not get usable client in multi thread client", e);
		} finally {
			if (client != null) {
				this.returnLoginedClient(client);
			}
		}
	}

	/**
	 * Ignored here. Offsets are set on each pooled client per section.
	 */
	public void setOffset(long offset) {
		// do nothing
	}

	public long getOffset() {
		return 0L;
	}

	/**
	 * ignored, the error status is derived from the single clients
	 * 
	 * @param errored
	 */
	public void setErrored(boolean errored) {
		// do nothing
		return;
	}

	/**
	 * whether it's errored
	 */
	public boolean isErrored() {
		this.loginedClients.remove(this.erroredClients); // removes nothing, the list itself is no element
		if (this.loginedClients.size() <= 0
				&& this.downloadingClients.size() <= 0) {
			if (this.erroredClients.size() > 0)
				return true;
		}
		return false;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {

		// Zero or negative falls back to 1024. The value is pushed to idle and busy clients.
		if (bufferSize <= 0) {
			this.bufferSize = DEFAULT_BUFFER_SIZE;
		} else {
			this.bufferSize = bufferSize;
		}
		synchronized (this.loginedClients) {
			Iterator itr = this.loginedClients.iterator();
			while (itr.hasNext()) {
				FTPClientIfc client = (FTPClientIfc) itr.next();
				client.setBufferSize(this.bufferSize);
			}
		}
		synchronized (this.downloadingClients) {
			Iterator itr = this.downloadingClients.iterator();
			while (itr.hasNext()) {
				FTPClientIfc client = (FTPClientIfc) itr.next();
				client.setBufferSize(this.bufferSize);
			}
		}
	}

}
