package com.ibm.ecc.common.ftp.exception;

/**
 * Thrown when a command cannot be sent or its reply cannot be read.
 */
public class ExecuteException extends FTPException {

	public ExecuteException(String message) {
		super(message);
	}

	public ExecuteException(String message, Throwable cause) {
		super(message, cause);
	}
}
