/*
 * Checked failure for downloads, carrying a message and, with the second constructor, an
 * underlying cause.
 */
package com.ibm.ecc.common.ftp.exception;

/**
 * Thrown when a download fails.
 */
public class DownloadException extends FTPException {

	public DownloadException(String message) {
		super(message);
	}

	public DownloadException(String message, Throwable cause) {
		super(message, cause);
	}
}
