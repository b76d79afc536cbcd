package com.ibm.ecc.common.ftp.exception;

/**
 * Thrown when a list command fails.
 */
public class ListException extends FTPException {

	public ListException(String message) {
		super(message);
	}

	public ListException(String message, Throwable cause) {
		super(message, cause);
	}
}
