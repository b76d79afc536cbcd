package com.ibm.ecc.common.ftp.exception;

/**
 * The checked exception that every FTP client operation throws.
 */
public class FTPException extends Exception {

	public FTPException(String message) {
		super(message);
	}

	public FTPException(String message, Throwable cause) {
		super(message, cause);
	}
}
