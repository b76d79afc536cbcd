/*
 * Checked failure for uploads, carrying a message and, with the second constructor, an underlying
 * cause.
 */
package com.ibm.ecc.common.ftp.exception;

/**
 * Thrown when an upload fails.
 */
public class UploadException extends FTPException {

	public UploadException(String message) {
		super(message);
	}

	public UploadException(String message, Throwable cause) {
		super(message, cause);
	}
}
