package com.ibm.ecc.common.ftp;

import com.ibm.ecc.common.ftp.exception.FTPException;

/**
 * This interface is used to create the instance of FTP Client.
 */
public interface FTPClientFactoryIfc {

	/**
	 * Builds a client for the given connection mode and Unicode setting; creation failures surface
	 * as FTPException.
	 */
	public FTPClientIfc createFTPClient(int connectionMode, boolean isUnicodeServer)throws FTPException;

}
