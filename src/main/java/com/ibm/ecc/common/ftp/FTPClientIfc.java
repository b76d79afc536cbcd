package com.ibm.ecc.common.ftp;

import com.ibm.ecc.common.ftp.exception.ConnectException;
import com.ibm.ecc.common.ftp.exception.DownloadException;
import com.ibm.ecc.common.ftp.exception.ExecuteException;
import com.ibm.ecc.common.ftp.exception.FTPException;
import com.ibm.ecc.common.ftp.exception.ListException;
import com.ibm.ecc.common.ftp.exception.LoginException;
import com.ibm.ecc.common.ftp.exception.UploadException;
import com.ibm.ecc.common.ftp.handler.DownloadStreamHandlerIfc;
import com.ibm.ecc.common.ftp.handler.TransferStatusListenTargetIfc;
import com.ibm.ecc.common.ftp.handler.UploadStreamHandlerIfc;
import com.ibm.ecc.common.ftp.list.ListContentIfc;
import com.ibm.ecc.common.ftp.list.ListRecordIfc;
import com.ibm.ecc.common.ftp.msg.ClientMessageListenerIfc;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.net.SocketFactory;

/**
 * Transfer status listeners are attached through the inherited TransferStatusListenTargetIfc,
 * separate from the message listeners below.
 */
public interface FTPClientIfc extends TransferStatusListenTargetIfc{
	final static String COPYRIGHT = " Licensed Materials - Property of Example Corp, (C) COPYRIGHT 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * The default time out value in milliseconds
	 */
	public  static final int DEFAULT_TIME_OUT = 30000;
	/**
	 * The default read buffer size value in bytes
	 */
	public  static final int DEFAULT_BUFFER_SIZE = 1024;

	/**
	 * The reply code comes back as text, not as a number.
	 */
	public String getReplyCode();

	/**
	 * Full text of the most recent server reply, to go with getReplyCode.
	 */
	public String getReplyString();
	/**
	 * Get time out for client
	 * @return
	 */
	public int getTimeOut();
	
	/**
	 * Set the time out for this client.
	 * Time out is in milliseconds
	 * @param timeOut
	 */
	public void setTimeOut(int timeOut);
	
	/**
	 * Get auto resume for this client
	 * @return
	 */
	public boolean isAutoResume();

	/**
	 * Set auto resume mode.
	 * True will enable automatic resume of download in case 
	 * of an exception like call timeout or connection time out    
	 * @param autoresume
	 */
	public void setAutoResume(boolean autoresume);
	
	/**
	 * Registered listeners receive the client's messages until they are removed again.
	 */
	public void addClientMessageListener(ClientMessageListenerIfc listener);
	
	/**
	 * Takes off a listener registered through addClientMessageListener.
	 */
	public void removeClientMessageListener(ClientMessageListenerIfc listener);

	/**
	 * Get start position of the file used for upload/download
	 * @return
	 */
	public long getOffset();

	/**
	 * Set a offset for the upload/download process
	 * Set an offset of 30 for a download will start the download from the 30th'th byte of the file
	 * Set an offset of 30 for a upload will append the uploaded data to the 30th'th byte of the file
	 * @param offset
	 */
	public void setOffset(long offset);

	/**
	 * Get the send/receive buffer size
	 * @return the send/receive buffer size in bytes
	 */
	public int getBufferSize();

	/**
	 * Set the send/receive buffer size
	 * @param bufferSize the send/receive buffer size in bytes
	 */
	public void setBufferSize(int bufferSize);

	/**
	 * Check if this client is connected to the server
	 * @return
	 */
	public boolean isConnected();

	/**
	 * Check if this client is logged  in 
	 * @return
	 */
	public boolean isLogined();

	/**
	 * Check if this client is errored
	 * @return
	 */
	public boolean isErrored();

	/**
	 * Set the client to be in a error state
	 * This flag can be used to indicate that something is wrong with the client.
	 * For example to let the creating thread destroy the client. 
	 * @param errored
	 */
	public void setErrored(boolean errored);

	/**
	 * Get the size of the specified file
	 * @param fileName path and name of the file e.g.  /dir/dir2/file.txt
	 * @return the size of the file
	 * @throws FTPException
	 */
	public long size(String fileName) throws FTPException ;

	/**
	 * the socket factory to use for client sockets
	 * @param factory
	 */
	public void setSocketFactory(SocketFactory factory);

	/**
	 * Connect to the server
	 * @param host HostName or IP address
	 * @param port
	 * @return
	 * @throws ConnectException
	 */
	public boolean connect(String host, int port) throws ConnectException;

	/**
	 * Disconnect from the server
	 * @throws FTPException
	 */
	public void disconnect() throws FTPException;

	/**
	 * Login to the server with the login name and password
	 * @param user
	 * @param password
	 * @return true - login successfully
	 *         false - login unsuccessfully
	 * @throws LoginException
	 */
	public boolean login(String user, String password)  throws LoginException;

	/**
	 * Send a command to the server and return the result message
	 * @param cmd
	 * @return
	 * @throws ExecuteException
	 */
	public String execute(String cmd) throws ExecuteException;
	

	/**
	 * Get the date of the last modification for the specified file
	 * @param fileName
	 * @return
	 */
	public Date getLastModifyTime(String fileName)  throws FTPException;
	
	/**
	 * List the specified file/directory
	 * @param fileName
	 * @return
	 * @throws ListException
	 */
	public ListRecordIfc listFile(String fileName) throws ListException;
	
	/**
	 * List a directory
	 * @param dirName
	 * @return
	 * @throws ListException
	 */
	public ListContentIfc listDir(String dirName) throws ListException;
	
	
	/**
	 * Downloads a file from the server
	 * @param remoteFileName name of the file on the server
	 * @param localFileName name of the file on the client
	 * @throws DownloadException
	 */
	public void download(String remoteFileName, String localFileName) throws DownloadException;
	
	/**
	 * Downloads a file from the server
	 * @param remoteFileName name of the file on the server
	 * @param os OutputStream for the downloaded content 
	 * @throws DownloadException
	 */
	public void download(String remoteFileName, OutputStream os) throws DownloadException;
	
	/**
	 * Downloads a file from the server
	 * @param remoteFileName name of the file on the server
	 * @param buf byte array for the downloaded content  
	 * @throws DownloadException
	 */
	public int download(String remoteFileName, byte[] buf) throws DownloadException;
	
	/**
	 * Downloads a file from the server
	 * @param remoteFileName name of the file on the server 
	 * @param downloadStreamHandler  
	 * @throws DownloadException
	 */
	public void download(String remoteFileName, DownloadStreamHandlerIfc downloadStreamHandler) throws DownloadException;

	/**
	 * Uploads a file to the server
	 * @param remoteFileName name of the file on the server
	 * @param localFileName name of the file on the client
	 * @throws UploadException
	 */
	public void upload(String remoteFileName, String localFileName) throws UploadException;
	
	/**
	 * Uploads a file to the server
	 * @param remoteFileName name of the file on the server
	 * @param is InputStream for the content
	 * @throws UploadException
	 */
	public void upload(String remoteFileName, InputStream is) throws UploadException;
	
	/**
	 * Uploads a file to the server
	 * @param remoteFileName name of the file on the server
	 * @param uploadStreamHandler  
	 * @throws UploadException
	 */
	public void upload(String remoteFileName, UploadStreamHandlerIfc uploadStreamHandler) throws UploadException;

}
