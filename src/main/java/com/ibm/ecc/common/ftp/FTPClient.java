/*
 * Implements an FTP client that uses one control socket plus a passive-mode data socket for each
 * transfer. Each command goes through execute, which writes one line, tells the message listeners
 * it was sent, then reads the full reply through getRely; getRely stores replyCode and
 * replyString, and callers inspect those fields afterwards. Download, upload and list first call
 * prepareTransfer, which sends TYPE, optionally MODE Z, PASV and REST in that order. They then
 * issue RETR, STOR or LIST, pass the data stream to a handler or reader, close the data socket and
 * read the server's closing reply. Callers must connect, then log in, before transferring, and
 * disconnect sends QUIT only while logged in. The connected, logined, transfering, errored and
 * interrupt flags are shared by all these methods, and progress events from the stream handlers
 * are re-sent to this client's own transfer listeners.
 */
package com.ibm.ecc.common.ftp;

import com.ibm.ecc.common.ftp.exception.ConnectException;
import com.ibm.ecc.common.ftp.exception.DownloadException;
import com.ibm.ecc.common.ftp.exception.ExecuteException;
import com.ibm.ecc.common.ftp.exception.FTPException;
import com.ibm.ecc.common.ftp.exception.ListException;
import com.ibm.ecc.common.ftp.exception.LoginException;
import com.ibm.ecc.common.ftp.exception.UploadException;
import com.ibm.ecc.common.ftp.handler.AbstractTransferStatusListenTarget;
import com.ibm.ecc.common.ftp.handler.BytesDownloadStreamHandler;
import com.ibm.ecc.common.ftp.handler.DefaultDownloadStreamHandler;
import com.ibm.ecc.common.ftp.handler.DefaultUploadStreamHandler;
import com.ibm.ecc.common.ftp.handler.DownloadStreamHandlerIfc;
import com.ibm.ecc.common.ftp.handler.TransferEventIfc;
import com.ibm.ecc.common.ftp.handler.TransferStatusListenerIfc;
import com.ibm.ecc.common.ftp.handler.UploadStreamHandlerIfc;
import com.ibm.ecc.common.ftp.list.DefaultListReceiver;
import com.ibm.ecc.common.ftp.list.ListContentIfc;
import com.ibm.ecc.common.ftp.list.ListReceiverIfc;
import com.ibm.ecc.common.ftp.list.ListRecordIfc;
import com.ibm.ecc.common.ftp.msg.ClientMessageListenerIfc;
import com.ibm.ecc.common.ftp.msg.DefaultRecivedMessageEvent;
import com.ibm.ecc.common.ftp.msg.DefaultSendMessageEvent;
import com.ibm.ecc.common.ftp.msg.RecivedMessageEventIfc;
import com.ibm.ecc.common.ftp.msg.SendMessageEventIfc;
import com.ibm.ecc.common.ftp.util.IpStringUtil;
import com.ibm.ecc.common.ftp.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.SocketFactory;

public class FTPClient extends AbstractTransferStatusListenTarget implements
		FTPClientIfc, TransferStatusListenerIfc {

	static final String COPYRIGHT = " Licensed Materials - Property of Example Vendor, (C) COPYRIGHT 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

	/**
	 * Milliseconds passed to setSoTimeout on every control and data socket created here, so a
	 * blocked read gives up after this long; changing it later does not affect sockets that are
	 * already open.
	 */
	private int timeOut = DEFAULT_TIME_OUT;

	/**
	 * Joins the lines of a multi-line reply inside replyString.
	 */
	static private String ls = System.getProperty("line.separator");

	/**
	 * Charset for the control reader and writer and for LIST text; ISO-8859-1 maps each byte to
	 * exactly one char.
	 */
	private String encoding = "ISO-8859-1";

	/**
	 * Full text of the last reply, reset to empty and rebuilt by every getRely call.
	 */
	private String replyString;

	/**
	 * First three characters of the last reply's first line; null when the reply was missing or
	 * shorter than four characters.
	 */
	private String replyCode;

	/**
	 * Identify the connection status.
	 */
	private boolean connected = false;

	/**
	 * Identify the login status.
	 */
	private boolean logined = false;

	/**
	 * Identify the transferring status.
	 */
	private boolean transfering = false;

	/**
	 * Identify the real time errored status
	 */
	private boolean errored = false;

	/**
	 * Number of attempts used both for the control socket in connect and for each data socket in
	 * enterPassive.
	 */
	private int retryTimesCreateDataSocket = 5;

	/**
	 * Handler of the most recent download, kept so that interrupt can reach it from another
	 * thread.
	 */
	private DownloadStreamHandlerIfc downLoadStreamHandler;

	/**
	 * Handler of the most recent upload, kept for interrupt.
	 */
	private UploadStreamHandlerIfc upLoadStreamHandler;

	/**
	 * Replaced on each connect and closed by disconnect.
	 */
	private Socket controlSocket;

	/**
	 * Passive data socket opened by prepareTransfer; the transfer method that called it reads or
	 * writes it and then closes it.
	 */
	private Socket dataSocket;

	/**
	 * Set lazily by createControlSocket when the caller gave none, so it is present by the time
	 * createDataSocket needs it.
	 */
	private SocketFactory socketFactory;

	/**
	 * Cached by getControlInput and cleared on connect, so each control connection gets exactly
	 * one reader.
	 */
	private BufferedReader controlInputStream;

	/**
	 * Recreated by every getControlOutput call; nothing is lost because execute flushes right
	 * after writing.
	 */
	private BufferedWriter controlOutputStream;

	/**
	 * When set, prepareTransfer asks for MODE Z and the data streams are wrapped in deflate or
	 * inflate streams; it is cleared if the server refuses MODE Z.
	 */
	private boolean modeZ = false;

	/**
	 * offset is the rest offfset of the transfer operations.
	 */
	private long offset = 0;

	/**
	 * Passed to every stream handler before its transfer starts.
	 */
	private int bufferSize = DEFAULT_BUFFER_SIZE;

	/**
	 * if there're errors occurs while transfering files, we will try to resume
	 * the files.
	 */
	private boolean autoResume = true;

	/**
	 * The client message listeners.
	 */
	private List messageListeners = Collections.synchronizedList(new ArrayList());

	/**
	 * Set by interrupt and reset at the start of each download or upload.
	 */
	private boolean interrupt = false;

	/**
	 * if we need to connect to the server using the private socket factorsy. You
	 * can pass a extended socket factory to let the clent use that. the default
	 * is SocketFactory.getDefault();
	 * 
	 * @param sf
	 */
	public void setSocketFactory(SocketFactory sf) {
		// The factory is used for both control and data sockets, so it must be set before connect.
		this.socketFactory = sf;
	}

	/**
	 * we can pass the socketFactory to this method. so we can create the special
	 * socket you want.
	 * 
	 * @param host
	 * @param port
	 * @return
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	protected Socket createControlSocket(String host, int port)
			throws UnknownHostException, IOException {
		// A null factory falls back to the platform default, and that factory stays in place for
		// later data sockets.
		if (socketFactory == null) {
			socketFactory = SocketFactory.getDefault();
		}
		Socket sck = socketFactory.createSocket(host, port);
		sck.setSoTimeout(timeOut);
		return sck;
	}

	private void checkConnect() throws FTPException {
		if (!this.connected) {
			errored = true;
			throw new FTPException(
					"The client have not  connected to server right now");
		}
	}

	/**
	 * Tries to open the control socket up to retryTimesCreateDataSocket times and stops at the
	 * first success. On success it reads the server greeting; if every attempt fails it throws the
	 * exception from the last attempt. Synchronized with the other command methods so that a reply
	 * cannot be read by the wrong caller.
	 */
	public synchronized boolean connect(String host, int port)
			throws ConnectException {
		boolean socketCreated = false;
		int temp = 0;
		ConnectException tempException = null;
		while (temp < this.retryTimesCreateDataSocket && !socketCreated) {
			try {
				controlSocket = this.createControlSocket(host, port);
				// Drops the reader of any earlier connection, so getControlInput builds a fresh
				// one over the new socket.
				controlInputStream = null;
				socketCreated = true;
			} catch (UnknownHostException e) {
				tempException = new ConnectException("unknow host ", e);
			} catch (IOException e) {
				tempException = new ConnectException(
						"IOException is caught while connect to server ", e);
			}
			temp++;
		}
		// temp counts every attempt, including the successful one, so a value above 1 means at
		// least one attempt failed.
		if (temp > 1) {
			System.err.println("==Try many times to create control socket!"
					+ temp);
		}

		if (socketCreated) {
			// Set before the greeting is read because getRely calls checkConnect and would refuse
			// otherwise.
			connected = true;
			try {
				// The greeting is reported with a null command because no command produced it.
				this.notifyClientMessageRecivedEvent(new DefaultRecivedMessageEvent(
						null, getRely()));

			} catch (FTPException e) {
				// A greeting that cannot be read leaves the client disconnected, with the new
				// socket closed.
				connected = false;
				try {
					controlSocket.close();
				} catch (IOException closeError) {
					// the connect error is the one reported
				}
				throw new ConnectException(
						"exception occurs while get reply after connected to server",
						e);
			}
			return true;
		} else {
			throw tempException;
		}
	}

	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * if set timeout too small.the client will throw read time out exeception.
	 * please set it according your network performance.
	 * 
	 * @param timeOut
	 *            millsecends
	 */
	public void setTimeOut(int timeOut) {
		// Negative values fall back to the default. Zero is accepted and, for setSoTimeout, means
		// reads wait without limit. The value applies only to sockets created afterwards.
		if (timeOut < 0) {
			this.timeOut = DEFAULT_TIME_OUT;
		} else {
			this.timeOut = timeOut;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.ecc.common.ftp.FTPClientIfc#isConnected()
	 */
	public boolean isConnected() {
		return this.connected;
	}

	/**
	 * disconnect the socket. At first,we send QUIT command. then close the
	 * socket.
	 */
	public synchronized void disconnect() throws FTPException {
		// Does nothing when not connected. The QUIT reply is read before the socket is closed.
		if (isConnected()) {
			try {
				if (isLogined()) {
					// QUIT is sent before connected is cleared, since execute refuses to run once
					// the client is marked disconnected. A connection too broken for QUIT is still
					// closed below.
					try {
						execute("QUIT");
					} catch (ExecuteException e) {
						// the socket is closed all the same
					}
					logined = false;
				}
				connected = false;
				if (this.controlSocket != null && !controlSocket.isClosed()) {
					controlSocket.close();
				}
			} catch (IOException e) {
				throw new FTPException(
						"IOException while close the control socket");
			}
		}
	}

	public boolean isLogined() {
		return logined;
	}

	public boolean isErrored() {
		return errored;
	}

	public boolean isTransfering() {
		return this.transfering;
	}

	/**
	 * Returns the cached reader, creating it on first use; returns null only when no control
	 * socket exists.
	 */
	protected BufferedReader getControlInput() throws FTPException {
		checkConnect();
		if (controlSocket == null) {
			return null;
		} else {
			try {
				// One reader per control connection, so replies it has buffered are not lost.
				if (controlInputStream == null) {
					controlInputStream = new BufferedReader(
							new InputStreamReader(controlSocket.getInputStream(),
									this.encoding));
				}
			} catch (IOException e) {
				throw new FTPException(
						"IOException occurs while get contorlInputStream", e);
			}
			return controlInputStream;
		}
	}

	/**
	 * Wraps the socket's output stream in a new writer on every call, using the same encoding as
	 * the reader.
	 */
	protected BufferedWriter getControlOutput() throws FTPException {
		checkConnect();
		if (controlSocket == null) {
			return null;
		} else {
			try {
				controlOutputStream = new BufferedWriter(
						new OutputStreamWriter(
								controlSocket.getOutputStream(), this.encoding));
			} catch (UnsupportedEncodingException e) {
				throw new FTPException(
						"unsupported encoding while get contorlOutputStream", e);
			} catch (IOException e) {
				throw new FTPException(
						"io exception  while get contorlOurputStream", e);
			}
			return controlOutputStream;
		}
	}

	/**
	 * USER must be answered with a 3xx code, meaning a password is wanted, and PASS with a 2xx
	 * code. Any other reply, including a 2xx reply to USER, raises LoginException, and logined
	 * then stays false.
	 */
	public synchronized boolean login(String userid, String pwd)
			throws LoginException {
		try {
			checkConnect();
		} catch (FTPException e1) {
			throw new LoginException(
					"Not yet connected. Please connect to remote server before login",
					e1);
		}

		try {
			if (this.isWantMoreResponse(this.execute("USER " + userid))) {

			} else {
				throw new LoginException("wrong response of User: " + userid
						+ "  " + this.replyString);
			}

			if (this.isSuccessResponse(this.execute("PASS " + pwd))) {

			} else {
				// the password is kept out of the message
				throw new LoginException("wrong response of Pass  "
						+ this.replyString);
			}
			logined = true;
		} catch (ExecuteException e) {
			throw new LoginException(e);
		}
		return true;
	}

	/**
	 * recive a not null msg, and begin with "1", "2" or "3" then the response
	 * is a positive information
	 * 
	 * @param replyCode
	 * @return
	 */
	protected boolean isPositiveResponse(String replyCode) {
		// Example: "150" and "331" give true, while "421" and "550" give false, as does a null or
		// empty code.
		if (StringUtil.isEmpty(replyCode)) {
			return false;
		} else {
			if (isNeedOperationResponse(replyCode)
					|| isSuccessResponse(replyCode)
					|| isWantMoreResponse(replyCode)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * recive a not null msg, and begin with "2" then the response is a success
	 * information
	 * 
	 * @param replyCode
	 * @return
	 */
	protected boolean isSuccessResponse(String replyCode) {
		if (StringUtil.isEmpty(replyCode)) {
			return false;
		} else {
			// Only the first character is checked, so "200", "226" and "250" all count as success.
			return replyCode.startsWith("2");
		}
	}

	/**
	 * In order to complete a successful transfer, the client must send an
	 * additional command or servce to the server. fir example , the client send
	 * "pass " not "user" after "USER" command
	 * 
	 * @param replyCode
	 * @return
	 */
	protected boolean isWantMoreResponse(String replyCode) {
		if (StringUtil.isEmpty(replyCode)) {
			return false;
		} else {
			return replyCode.startsWith("3");
		}
	}

	/**
	 * the operation is perfomed, but some information need to be reviewed firstly
	 * before continuing.
	 * 
	 * @param replyCode
	 * @return
	 */
	protected boolean isNeedOperationResponse(String replyCode) {
		if (StringUtil.isEmpty(replyCode)) {
			return false;
		} else {
			return replyCode.startsWith("1");
		}
	}

	/**
	 * Sends one command line and returns the reply code read by getRely. The code is null when the
	 * stream ended or the reply line had fewer than four characters, so callers passing the result
	 * to the isXxxResponse checks treat that case as failure. The full reply text remains in
	 * replyString for the caller.
	 */
	public synchronized String execute(String cmdStr) throws ExecuteException {
		try {
			checkConnect();
		} catch (FTPException e1) {
			throw new ExecuteException("Not connected to server", e1);
		}
		if (StringUtil.isEmpty(cmdStr)) {
			throw new ExecuteException("Empty cmdString");
		}

		try {
			BufferedWriter bw = getControlOutput();
			// StringUtil.toLine turns the command into the line written to the control stream; the
			// flush sends it at once so the reply can be read next.
			bw.write(StringUtil.toLine(cmdStr));
			bw.flush();
		} catch (FTPException e) {
			throw new ExecuteException(
					"error occured while geting the control output", e);
		} catch (IOException e) {
			throw new ExecuteException(
					"error occured while write cmd bytes to output writer", e);
		}
		// Listeners see the sent event only after the write succeeded.
		notifyClientMessageSentEvent(new DefaultSendMessageEvent(cmdStr));

		try {
			// The received event pairs the command with the reply text returned by getRely.
			this.notifyClientMessageRecivedEvent(new DefaultRecivedMessageEvent(
					cmdStr, getRely()));
		} catch (FTPException e) {
			throw new ExecuteException("error eccured while get reply", e);
		}
		return this.replyCode;
	}

	public String getReplyCode() {
		return replyCode;
	}

	public String getReplyString() {
		return replyString;
	}

	/**
	 * this method will modify the replyString and replyCode fields.
	 * 
	 * @return
	 * @throws FTPException
	 */
	protected String getRely() throws FTPException {
		// Reads one complete reply, which may span several lines. The first line's three-character
		// code ends the reply only when a line starts with that code followed by a space. Example:
		// "211-Features:", " SIZE", "211 End" gives replyCode "211" and the three lines joined by
		// ls. For "200 OK" the loop never runs.
		checkConnect();
		BufferedReader br = null;
		this.replyString = "";
		this.replyCode = null;
		String tempReplyCode = null;
		String tempLine = null;
		try {
			br = getControlInput();
			tempLine = br.readLine();
			// End of stream means the server closed the control connection; errored is set and
			// null returned, with replyCode left null.
			if (tempLine == null) {
				this.errored = true;
				return null;
			}
			// A line under four characters is returned as it is, while replyCode stays null and
			// replyString stays empty.
			if (tempLine.length() < 4) {
				return tempLine;
			}

			tempReplyCode = tempLine.substring(0, 3);
			this.replyCode = tempReplyCode;

			// 验证结束条件
			while (tempLine != null && (!tempLine.startsWith(tempReplyCode)
					|| tempLine.length() < 4 || tempLine.charAt(3) != ' ')) {
				this.replyString += tempLine + ls;
				tempLine = br.readLine();
			}
			// Reached with a null line when the stream ends before the closing line of a
			// multi-line reply.
			if (StringUtil.isEmpty(tempLine)) {
				throw new FTPException("get a empty reply string");
			}
			this.replyString += tempLine;
			// 421 is the server announcing that it is closing the control connection, so the
			// client is marked errored even though the reply was read in full.
			if (tempReplyCode.equals("421")) {
				this.errored = true;
				throw new FTPException("Server close the connection,"
						+ this.replyString);
			}
		} catch (IOException e) {
			this.errored = true;
			throw new FTPException("error while read the response", e);
		}

		return this.replyString;
	}

	/**
	 * create the data connection.
	 * 
	 * @param ip
	 * @param port
	 * @return
	 * @throws FTPException
	 */
	protected Socket createDataSocket(String ip, int port) throws FTPException {
		// Every failure sets errored before throwing, so the flag records data-connection problems
		// as well.
		if (StringUtil.isEmpty(ip)) {
			throw new FTPException(" Empty ip string");
		}
		if (this.socketFactory == null) {
			this.errored = true;
			throw new FTPException(
					"can not create data socket because of no socket factory");
		}
		Socket sck = null;
		try {
			sck = this.socketFactory.createSocket(ip, port);
			sck.setSoTimeout(timeOut);
			return sck;
		} catch (UnknownHostException e) {
			this.errored = true;
			throw new FTPException(
					"can not create data socket because of unknow host :" + ip);
		} catch (IOException e) {
			this.errored = true;
			throw new FTPException(
					"can not create data socket because of IOException while creating socket",
					e);
		}

	}

	/**
	 * Each attempt sends a new PASV and connects to the host and port parsed from that reply. A
	 * refused PASV or an unparsable reply stops at once without retrying; only socket creation
	 * failures are retried, up to retryTimesCreateDataSocket times, and the last such failure is
	 * replaced by a generic exception.
	 */
	private Socket enterPassive() throws FTPException {

		String ip = null;
		int port = -1;
		boolean socketCreated = false;
		Socket sck = null;
		int temp = 0;
		while (temp < this.retryTimesCreateDataSocket && !socketCreated) {
			if (!this.isSuccessResponse(execute("PASV"))) {
				throw new ExecuteException(
						"cmd passive is not successful. reply is" + replyString);
			}

			ip = IpStringUtil.getIp(replyString);
			port = IpStringUtil.getPort(this.replyString);
			if (StringUtil.isEmpty(ip)) {
				throw new FTPException(
						"can not get ip from passive reply :" + replyString);
			}
			if (port == -1) {
				throw new FTPException(
						"can not get port from passive reply :" + replyString);
			}
			// The failure is dropped so the loop can request a new passive address.
			try {
				sck = createDataSocket(ip, port);
				socketCreated = true;
			} catch (FTPException e) {

			}
			temp++;
		}
		if (socketCreated) {
			return sck;
		} else {
			throw new FTPException("can not create data socket,host is " + ip
					+ ", and port is " + port);
		}
	}

	public void setDownloadStreamHandler(
			DownloadStreamHandlerIfc downLoadStreamHandler) {
		this.downLoadStreamHandler = downLoadStreamHandler;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isModeZ() {
		return modeZ;
	}

	/**
	 * sets the zip mode flag.
	 * 
	 * @param modeZ
	 */
	public void setModeZ(boolean modeZ) {
		this.modeZ = modeZ;
	}

	/**
	 * Sends nothing when modeZ is off; a refusal is reported by throwing, and prepareTransfer
	 * handles it.
	 */
	protected void doModeZ() throws FTPException {
		if (modeZ && !isSuccessResponse(execute("MODE Z"))) {
			throw new FTPException("command MODE Z is failed . reply :"
					+ replyString);
		}
	}

	/**
	 * REST is sent even for offset 0, and its reply code is not checked. Example: offset 1024
	 * sends "REST 1024" so the next RETR or STOR starts at byte 1024.
	 */
	protected void doRest(long offset) throws FTPException {
		if (offset < 0) {
			throw new FTPException("Incorrect offset:" + offset
					+ ", offset must more than 0,");
		}
		execute("REST " + offset);
	}

	/**
	 * A null or empty type means "I" (binary), which is what download and upload pass; list passes
	 * "A".
	 */
	protected void doType(String type) throws FTPException {
		String resultType = type;
		if (StringUtil.isEmpty(type)) {
			resultType = "I";
		}
		if (!isSuccessResponse(execute("TYPE " + resultType))) {
			throw new FTPException("command Type I is failed . reply :"
					+ replyString);
		}
	}

	protected InputStream getInpuStream(Socket socket) throws IOException {
		// MODE Z data is a deflate stream.
		if (modeZ) {
			return new InflaterInputStream(socket.getInputStream());
		}
		return socket.getInputStream();
	}

	/**
	 * A DeflaterOutputStream writes its last compressed bytes only when finished or closed, so
	 * upload closes this stream before the data socket.
	 */
	protected OutputStream getOutputStream(Socket socket) throws IOException {
		if (modeZ) {
			return new DeflaterOutputStream(socket.getOutputStream());
		}
		return socket.getOutputStream();
	}

	/**
	 * Closes the data socket of a transfer that did not end normally.
	 */
	private void closeDataSocket() {
		try {
			if (this.dataSocket != null && !this.dataSocket.isClosed()) {
				dataSocket.close();
			}
		} catch (IOException e) {
			// the transfer error is the one reported
		}
	}

	/**
	 * Ends a transfer whose data stream failed: the data socket is closed, and the server's final
	 * reply is read, so that it is not taken as the answer to the next command.
	 */
	private void abortTransfer() {
		// Closing the data socket first lets the server end the transfer and send the reply that
		// getRely then reads.
		this.closeDataSocket();
		try {
			this.notifyClientMessageRecivedEvent(new DefaultRecivedMessageEvent(
					null, getRely()));
		} catch (FTPException e) {
			// the transfer error is the one reported
		}
	}

	public long getOffset() {
		return offset;
	}

	/**
	 * set the resume point.
	 * 
	 * @param offset
	 */
	public void setOffset(long offset) {
		// Stays in effect for every later download and upload until changed; list always uses 0.
		this.offset = offset;
	}

	/**
	 * prepare the transfering. set the type and so on. the sub class can change
	 * it.
	 * 
	 * @param type
	 * @param offset
	 * @throws FTPException
	 */
	protected void prepareTransfer(String type, long offset) throws FTPException {
		// Runs TYPE, MODE Z, PASV and REST in this order, so REST comes right before the RETR or
		// STOR that the caller sends next. A refused MODE Z only clears modeZ, so the transfer
		// goes ahead without compression and the streams are not wrapped; any other failure
		// throws.
		try {
			this.doType(type);
		} catch (FTPException e1) {
			this.errored = true;
			throw new FTPException("Exception occurs while set type", e1);
		}
		try {
			this.doModeZ();
		} catch (FTPException e1) {
			e1.printStackTrace();
			this.setModeZ(false);
		}

		try {
			dataSocket = this.enterPassive();
		} catch (FTPException e) {
			this.errored = true;
			throw new FTPException("Exception occurs while enter passive mode",
					e);
		}

		try {
			this.doRest(offset);
		} catch (FTPException e) {
			this.errored = true;
			// The data socket from PASV is already open, so it is closed here because no transfer
			// will use it.
			this.closeDataSocket();
			throw new FTPException(
					"Exception occurs whille executing rest cmd , offset:"
							+ offset, e);
		}
	}

	/**
	 * Pumps a remote file into the handler. RETR must be answered with 1xx (for example 150) for
	 * the data to be read; after the stream is drained, the data socket is closed and the server's
	 * closing reply is read. transfering is true for the whole call and is cleared on every exit.
	 */
	public synchronized void download(String remoteFileName,
			DownloadStreamHandlerIfc downloadStreamHandler)
			throws DownloadException {
		if (downloadStreamHandler == null) {
			throw new DownloadException("the download handler is null");
		}
		if (StringUtil.isEmpty(remoteFileName)) {
			throw new DownloadException("the remote file name must not be null.");
		}
		try {
			checkConnect();
		} catch (FTPException e1) {
			throw new DownloadException(Thread.currentThread().getName()
					+ "Not connected to server", e1);
		}

		// Stored so interrupt can stop this transfer from another thread; registering this client
		// as listener routes handler progress through statusUpdated and the related callbacks.
		this.downLoadStreamHandler = downloadStreamHandler;
		downloadStreamHandler.setBufferSize(this.bufferSize);
		downloadStreamHandler.addTransferListener(this);

		this.transfering = true;
		this.interrupt = false;

		try {
			// A null type selects binary mode, and the current offset field sets the restart
			// point.
			this.prepareTransfer(null, offset);
		} catch (FTPException e1) {
			this.transfering = false;
			throw new DownloadException(Thread.currentThread().getName()
					+ " Exeception is occurs while prepare transfer", e1);
		}

		try {
			if (isNeedOperationResponse(this.execute("RETR " + remoteFileName))) {
				InputStream is = null;
				try {
					is = this.getInpuStream(dataSocket);
					downloadStreamHandler.handleInputStream(is);
					// The stream and socket are closed before the final reply is read because the
					// server sends that reply only once the data connection has ended.
					is.close();
					if (this.dataSocket != null && !this.dataSocket.isClosed()) {
						dataSocket.close();
					}
					try {
						this
								.notifyClientMessageRecivedEvent(new DefaultRecivedMessageEvent(
										null, getRely()));
					} catch (FTPException e) {
						this.errored = true;
						throw new DownloadException(
								"Exception occurs while getting response from server after donwloading ",
								e);
					}

				} catch (IOException e) {
					this.errored = true;
					this.abortTransfer();
					throw new DownloadException(
							"IOException occurs while geting the inputStream from data socket ",
							e);
				}

			} else {
				this.errored = true;
				throw new DownloadException("command Retr " + remoteFileName
						+ " is faild ,the reply string is " + this.replyString);
			}
		} catch (ExecuteException e) {
			System.out.println("print error in FTP client 3");
			e.printStackTrace();
			this.errored = true;
			throw new DownloadException(
					"Exeception occurs while executeing command Retr "
							+ remoteFileName, e);
		} finally {
			// The data socket is still open when RETR was refused.
			this.closeDataSocket();
			this.transfering = false;
		}
	}

	/**
	 * Opens the local file for writing, which truncates an existing file, then downloads into it.
	 * The file stream is closed on both success and failure; when the download fails, the download
	 * error is the one thrown.
	 */
	public synchronized void download(String remoteFileName, String localFileName)
			throws DownloadException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(localFileName);
		} catch (FileNotFoundException e) {
			throw new DownloadException(
					"Exception occurs while creat file outputStream with file:"
							+ localFileName, e);
		}
		try {
			// Calls the non-synchronized OutputStream overload while still holding this object's
			// lock, which Java allows to be taken again.
			download(remoteFileName, fos);
		} catch (DownloadException de) {
			try {
				fos.close();
			} catch (IOException e) {
				// the download error is the one reported
			}
			throw de;
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				throw new DownloadException(
						"Exception occurs while close file outputStream , file:"
								+ localFileName, e);
			}
		}
	}

	/**
	 * Wraps the stream in a default handler; the caller keeps ownership of the stream and closes
	 * it.
	 */
	public void download(String remoteFileName, OutputStream outputStream)
			throws DownloadException {
		this.download(remoteFileName, new DefaultDownloadStreamHandler(
				outputStream));
	}

	/**
	 * Fills the caller's array through a byte handler and returns the number of bytes it reports
	 * as read.
	 */
	public synchronized int download(String remoteFileName, byte[] storeBytes)
			throws DownloadException {
		BytesDownloadStreamHandler downloadHandler = new BytesDownloadStreamHandler(
				storeBytes);
		this.download(remoteFileName, downloadHandler);
		return downloadHandler.getReadedBytesNum();
	}

	/**
	 * Mirrors download: STOR must be answered with 1xx, the handler writes the data, then the
	 * stream and socket are closed before the final reply is read. That reply must also be 2xx,
	 * because the server can reject the file after receiving it.
	 */
	public synchronized void upload(String remoteFileName,
			UploadStreamHandlerIfc uploadStreamHandler) throws UploadException {
		if (uploadStreamHandler == null) {
			throw new UploadException("the upload handler is null");
		}
		if (StringUtil.isEmpty(remoteFileName)) {
			throw new UploadException("the remote file name must not be null.");
		}

		try {
			checkConnect();
		} catch (FTPException e1) {
			throw new UploadException(Thread.currentThread().getName()
					+ "Not connected to server", e1);
		}

		this.upLoadStreamHandler = uploadStreamHandler;
		// The buffer size and listener registration match download, so interrupt and progress
		// events work the same way.
		uploadStreamHandler.setBufferSize(this.bufferSize);
		uploadStreamHandler.addTransferListener(this);
		this.transfering = true;
		this.interrupt = false;
		try {
			this.prepareTransfer(null, offset);
		} catch (FTPException e1) {
			this.transfering = false;
			throw new UploadException(Thread.currentThread().getName()
					+ " Exeception is occurs while prepare transfer", e1);
		}

		try {
			if (isNeedOperationResponse(this.execute("STOR " + remoteFileName))) {
				try {
					OutputStream os = this.getOutputStream(dataSocket);
					uploadStreamHandler.handlOutputStream(os);
					// Closing the stream first also finishes the deflate stream in MODE Z, so the
					// last compressed bytes reach the server.
					os.close();
					if (this.dataSocket != null && !this.dataSocket.isClosed()) {
						dataSocket.close();
					}
					try {
						this
								.notifyClientMessageRecivedEvent(new DefaultRecivedMessageEvent(
										null, getRely()));
					} catch (FTPException e) {
						throw new UploadException(
								"Exception occurs while getting response from server after uploading ",
								e);
					}
					// The server may still refuse the file once it has the data.
					if (!isSuccessResponse(this.replyCode)) {
						throw new UploadException("command STOR " + remoteFileName
								+ " is faild ,the reply string is " + this.replyString);
					}

				} catch (IOException e) {
					this.abortTransfer();
					throw new UploadException(
							"IOException occurs while geting the inputStream from data socket ",
							e);
				}

			} else {
				throw new UploadException("command STOR " + remoteFileName
						+ " is faild ,the reply string is " + this.replyString);
			}
		} catch (ExecuteException e) {
			throw new UploadException(
					"Exeception occurs while executeing command Stor "
							+ remoteFileName, e);
		} finally {
			// The data socket is still open when STOR was refused.
			this.closeDataSocket();
			this.transfering = false;
		}
	}

	/**
	 * Uploads from a local file opened for reading; the file is closed on both success and
	 * failure.
	 */
	public synchronized void upload(String remoteFileName, String localFileName)
			throws UploadException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(localFileName);
		} catch (FileNotFoundException e) {
			throw new UploadException(
					"Exception occurs while creat file inputStream with file:"
							+ localFileName, e);
		}
		try {
			upload(remoteFileName, fis);
		} catch (UploadException ue) {
			try {
				fis.close();
			} catch (IOException e) {
				// the upload error is the one reported
			}
			throw ue;
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				throw new UploadException(
						"Exception occurs while close file outputStream , file:"
								+ localFileName, e);
			}
		}
	}

	/**
	 * The caller keeps ownership of the stream and closes it.
	 */
	public synchronized void upload(String remoteFileName, InputStream is)
			throws UploadException {
		this.upload(remoteFileName, new DefaultUploadStreamHandler(is));
	}

	/**
	 * Lists in ASCII type from offset 0, sending "LIST" alone when the name is null. The data
	 * socket is read line by line until the server closes it, all lines go to the receiver in one
	 * call, and the final control reply is then read. This method does not change the transfering
	 * flag.
	 */
	protected synchronized void list(String remoteFileName,
			ListReceiverIfc reciver) throws ListException {
		try {
			checkConnect();
		} catch (FTPException e1) {
			throw new ListException("Not connected to server", e1);
		}
		try {
			this.prepareTransfer("A", 0);
		} catch (FTPException e1) {
			throw new ListException("Exeception is occurs while prepare transfer", e1);
		}

		try {
			if (isNeedOperationResponse(this.execute("LIST"
					+ (remoteFileName == null ? "" : " " + remoteFileName)))) {
				try {
					InputStream is = this.getInpuStream(dataSocket);
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is, this.encoding));
					List result = new ArrayList();
					String line = null;
					// The listing has no length, so the end of the data stream marks its end.
					while ((line = br.readLine()) != null) {
						result.add(line);
					}
					reciver.acceptResult(result);
					br.close();
					if (this.dataSocket != null && !this.dataSocket.isClosed()) {
						dataSocket.close();
					}
					try {
						this
								.notifyClientMessageRecivedEvent(new DefaultRecivedMessageEvent(
										null, getRely()));
					} catch (FTPException e) {
						throw new ListException(
								"Exception occurs whille get response from server afer donwloading ",
								e);
					}

				} catch (IOException e) {
					this.abortTransfer();
					throw new ListException(
							"IOException occurs whille geting the inputStream from data socket ",
							e);
				}

			} else {
				throw new ListException("command Retr " + remoteFileName
						+ " is faild ,the reply string is " + this.replyString);
			}
		} catch (ExecuteException e) {
			throw new ListException(
					"Exeception occurs while executeing command Retr "
							+ remoteFileName, e);
		} finally {
			// The data socket is still open when LIST was refused.
			this.closeDataSocket();
		}
	}

	/**
	 * Returns the content that the default receiver builds from the raw listing lines.
	 */
	public ListContentIfc listDir(String dirName) throws ListException {
		DefaultListReceiver listReceiver = new DefaultListReceiver();
		this.list(dirName, listReceiver);
		ListContentIfc result = listReceiver.getListContent();
		return result;
	}

	/**
	 * Lists the given name and returns its first record, or null when the listing yields none.
	 */
	public ListRecordIfc listFile(String remoteFileName) throws ListException {
		ListContentIfc result = this.listDir(remoteFileName);
		ListRecordIfc lr = null;
		if (result != null) {
			try {
				if (result.getRecords() != null
						&& result.getRecords().size() > 0) {
					lr = (ListRecordIfc) result.getRecords().get(0);
				}
			} catch (FTPException e) {
				throw new ListException(
						"Exeception is occurs while prepare transfer", e);
			}
		}
		return lr;
	}

	public synchronized long size(String remoteFileName) throws FTPException {
		if (StringUtil.isEmpty(remoteFileName)) {
			throw new FTPException("remoteFileName must not be empty");
		}
		this.checkConnect();
		this.doType(null);
		if (this.isSuccessResponse(this.execute("SIZE " + remoteFileName))) {
			if (this.replyString == null) {
				throw new FTPException(" the reply of size cmd is null");
			}
			String[] replycodeAndSizeStr = replyString.split(" ");
			if (replycodeAndSizeStr.length != 2) {
				throw new FTPException(" wrong reply string of size cmd. the reply string is :" + replyString);
			} else {
				return Long.parseLong(replycodeAndSizeStr[1]);
			}

		} else {
			throw new FTPException(" size command is not executed successfully");
		}

	}

	/**
	 * Not synchronized, so another thread can call it while a synchronized transfer holds the
	 * lock; it signals whichever handlers were stored last.
	 */
	public void interrupt() {
		if (downLoadStreamHandler != null) {
			downLoadStreamHandler.interrupt();
		}
		if (upLoadStreamHandler != null) {
			upLoadStreamHandler.interrupt();
		}
		this.interrupt = true;
	}

	public boolean isInterrupted() {
		return interrupt;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addClientMessageListener(ClientMessageListenerIfc msgListener) {
		// The list is synchronized, so listeners can be added while another thread is sending
		// events.
		messageListeners.add(msgListener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeClientMessageListener(
			ClientMessageListenerIfc msgListener) {
		this.messageListeners.remove(msgListener);
	}

	protected void notifyClientMessageSentEvent(SendMessageEventIfc event) {
		if (this.messageListeners == null) {
			return;
		}
		// Iterators of a synchronized list are not themselves synchronized, so the iteration holds
		// the list's lock; listeners are called while that lock is held.
		synchronized (messageListeners) {
			Iterator itr = this.messageListeners.iterator();
			while (itr.hasNext()) {
				ClientMessageListenerIfc listener = (ClientMessageListenerIfc) itr
						.next();
				listener.messageSent(event);
			}
		}
	}

	protected void notifyClientMessageRecivedEvent(
			RecivedMessageEventIfc event) {
		if (this.messageListeners == null) {
			return;
		}
		synchronized (messageListeners) {
			Iterator itr = this.messageListeners.iterator();
			while (itr.hasNext()) {
				ClientMessageListenerIfc listener = (ClientMessageListenerIfc) itr
						.next();
				listener.messageRecived(event);
			}
		}
	}

	/**
	 * recive event from download/upload stream handlers.
	 */
	public void statusUpdated(TransferEventIfc event) {
		// Passes handler progress to the listeners registered on this client through the inherited
		// notify methods.
		this.notifyUpdate(event);
	}

	/**
	 * the transfer is finished.
	 */
	public void transferFinished(TransferEventIfc event) {
		this.notifyTransferFinished(event);
	}

	/**
	 * the transfer is interrupted.
	 */
	public void transferInterrupted(TransferEventIfc event) {
		this.notifyTransferInterrupted(event);
	}

	/**
	 * Asks for the time with mdtm. A 2xx reply is parsed as described below; any other reply code
	 * falls back to the time in the first LIST record. The result starts as the current time and
	 * is returned unchanged when a 2xx reply has the wrong shape or the listing has no record. A
	 * null reply code marks the client errored and throws.
	 */
	public synchronized Date getLastModifyTime(String remoteFileName)
			throws FTPException {
		if (StringUtil.isEmpty(remoteFileName)) {
			throw new FTPException("remoteFileName must not be empty");
		}
		checkConnect();
		String replyCode = null;
		Date date = new Date();
		replyCode = this.execute("mdtm " + remoteFileName);
		if (replyCode != null) {
			String replyMsg = this.getReplyString();
			if (this.isSuccessResponse(replyCode)) {
				// A success reply must split into exactly two tokens, and the second must have at
				// least 14 characters. It is parsed with the pattern yyyyMMddHHmmss in UTC, the
				// zone of MDTM times.
				String[] splitedReplyMsg = replyMsg.split(" ");
				if (splitedReplyMsg.length == 2
						&& splitedReplyMsg[1].length() >= 14) {
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.US);
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					try {
						date = dateFormat.parse(splitedReplyMsg[1]);
					} catch (ParseException e) {
						throw new FTPException(
								"Parse exception occurs whill parse time string :"
										+ splitedReplyMsg[1]
										+ " mdtm response :" + replyMsg);
					}
				}
			} else {
				// listFile runs a full passive LIST transfer inside this synchronized method,
				// which is allowed because the lock can be taken again.
				ListRecordIfc listRecord = this.listFile(remoteFileName);
				if (listRecord != null) {
					date = listRecord.getLastModifiedTime();
				}
			}
		} else {
			this.errored = true;
			throw new FTPException(
					"FTP client error,Command mdtm gets the null response");
		}
		return date;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		// Zero or negative sizes fall back to the default; the value reaches handlers only at the
		// start of the next transfer.
		if (bufferSize <= 0) {
			this.bufferSize = DEFAULT_BUFFER_SIZE;
		} else {
			this.bufferSize = bufferSize;
		}
	}

	/**
	 * Nothing else in this class sets errored back to false, so callers use this to clear the flag
	 * after recovering.
	 */
	public void setErrored(boolean errored) {
		this.errored = errored;
	}

}
