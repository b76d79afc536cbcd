package com.ibm.ecc.common.ftp.exception;

/**
 * Thrown when the client cannot log in to the server.
 */
public class LoginException extends FTPException {

	public LoginException(String message) {
		super(message);
	}

	public LoginException(String message, Throwable cause) {
		super(message, cause);
	}

	public LoginException(Throwable cause) {
		super(String.valueOf(cause), cause);
	}
}
