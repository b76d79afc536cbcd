/*
 * Declares one section of a larger file: where it starts, how far it has been filled, its size,
 * writes that fill it, reads of the data written so far, and the split info that owns it.
 */
package com.ibm.ecc.common.ftp.file.manage;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * File section interface, for manage a file section 
 *
 */
public  interface FileSectionIfc {
	final static String COPYRIGHT = " Licensed Materials - Property of Example Corp, (C) COPYRIGHT 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	public long getOffset();
    
	/**
	 * Counted from the section's offset, not from the start of the file.
	 */
	public long getPos();

    public long getSize();
 
    /**
     * Once full, further writes are ignored.
     */
    public boolean isFull();

    public void write(ByteBuffer bb)throws IOException;

    public void write(byte[] bytes,int idx,int len)throws IOException;

    public void write(byte[] bytes)throws IOException;
    
    public int read(byte[] b) throws IOException;
    
    public int read(byte[] b, int off, int len) throws IOException;

    public FileSplitInfo getFileSplitInfo();

}
