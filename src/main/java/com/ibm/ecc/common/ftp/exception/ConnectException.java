package com.ibm.ecc.common.ftp.exception;

/**
 * Thrown when the client cannot connect to the server.
 */
public class ConnectException extends FTPException {

	public ConnectException(String message, Throwable cause) {
		super(message, cause);
	}
}
