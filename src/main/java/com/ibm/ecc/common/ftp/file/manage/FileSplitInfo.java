package com.ibm.ecc.common.ftp.file.manage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Splits a file into sections and keeps the section info
 * (offset, pos, size of each section, then the section count) at the end of the file.
 */
public class FileSplitInfo {
	/**
	 * On-disk layout: raw data first, then one 24-byte record per section (offset, pos, size as
	 * longs), then a 4-byte section count at the very end.
	 */
	final static String COPYRIGHT = " Licensed Materials - Property of Example Corp, (C) COPYRIGHT 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * Lower bound for a section; a requested count that would give smaller sections is reduced.
	 */
	private long miniFilSectionSize = 20 *1024;
	
	private File file = null;
	
	private FileOutputStream fos = null;
	
	private FileInputStream  fis = null;
	
    private FileSectionImpl[] fileSections = null;
    
    
    private void initFile(File f,boolean append)throws IOException{
    	this.file = f;
    	
    	try {
    		// An existing file is opened for writing without truncating it and without append
    		// mode, which would send positional writes to the end; the new-file constructor passes
    		// false to start empty.
    		fos = append ? new FileOutputStream(new RandomAccessFile(f, "rw").getFD())
    				: new FileOutputStream(f, false);
    		fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			throw e;
		}
    	
    }
    
    
    /**
     * construct FileSplitInfo by existed file (read info from file)
     * 
     * @param f
     * @throws IOException
     */
    private FileSplitInfo(File f)throws IOException{
    	
    	initFile(f,true);
    	
    	int num = readNumInfo();
    	
    	// Only counts from 1 to 999 are accepted, so a file without split info is rejected before
    	// huge buffers are allocated.
    	if(num <= 0){
    		close();
    		throw new IOException("Incorrect number of sections readed from end of file");
    	}else if (num >= 1000){
    		close();
    		throw new IOException("A huge split sections number ("+
    				num +")   readed from end of file, please check whether file contain a split info");
    	}
    	
    	readSectionsFromFile(num);
    	
    	long size = f.length();
    	boolean error = false;
    	for(int i=0;i<fileSections.length;i++){
    		//for last section
    		if(i == fileSections.length -1){
    			// The last section must end exactly where the split info starts: raw size plus
    			// num*24+4 must equal the file length.
    			if(fileSections[i].getOffset() + fileSections[i].getSize() + canculateSplitInfoSize(num)!= size){
    				error = true;
    				break;
    			}
    		//for not last section
    		}else if((i>0) && (fileSections[i].getOffset() != fileSections[i-1].getOffset() + fileSections[i-1].getSize())){
    			error = true;
				break;
    		}
    	}
    	
    	if(error){
    		close();
    		throw new IOException("Incorrect file split info !!");
    	}
    	
    }
    
    /**
     * get the raw file size (offset + size of the last section)
     * 
     * @return
     */
    private long getFileSizeFromSection(){
        FileSectionIfc lastFileSection = fileSections[fileSections.length -1];
        long filesize =lastFileSection.getOffset()+lastFileSection.getSize();
		return filesize;
    }
    
    
    /**
     * 
     * calculate FileSections info offset
     * 
     * @param idx
     * @return
     */
    private long calInfoSecOffset(int idx){
    	// Record idx sits right after the raw data; with raw size 50000, record 2 starts at 50048.
    	return getFileSizeFromSection() + idx * 24;
    }
    
    
    private long calNumInfoOffset(){
    	// The count follows the last record, e.g. 50000 + 3*24 = 50072 for three sections.
    	return getFileSizeFromSection() + fileSections.length * 24;
    }
    
    
    /**
     * write the num of the fileSections into the end of the file 
     */
    private void writeNumInfo(int  num)throws IOException{
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.clear();
        bb.putInt(num);
        bb.flip();
        
		try {
			// A positional write past the current end grows the file; the section records are then
			// written into the space in front of it.
			fos.getChannel().write(bb, calNumInfoOffset());
    	} catch (IOException e) {
    		throw e;
    	}    	
    }
    
    
    /**
     * read the num of the fileSections from the end of the file
     */
    private int readNumInfo()throws IOException{
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.clear();
        
        // The count is the last 4 bytes of the file, read as a big-endian int, which is
        // ByteBuffer's default order.
        long numinfoOffset = fis.getChannel().size()-4;
        
        fis.getChannel().read(bb, numinfoOffset);
        bb.flip();
        
        return bb.getInt();
    }
    
    
    /**
     * 
     * caculate size of the split info = num * 24 + 4
     * @return
     */
    private long canculateSplitInfoSize(int num){        
    	// Example: 3 sections take 3*24+4 = 76 bytes.
    	return num * 24 + 4;
    }
    
    
    private void readSectionsFromFile(int  num)throws IOException{
    	
    	fileSections = new FileSectionImpl[num];
    	
        ByteBuffer bb = ByteBuffer.allocate(num * 24);
        bb.clear();
        
        // All records are read in one go, starting num*24+4 bytes before the end of the file.
        long firstSectionOffset = fis.getChannel().size() - canculateSplitInfoSize(num);
        
        fis.getChannel().read(bb,firstSectionOffset );
        bb.flip();
        
        for(int i=0;i<num;i++){
        	fileSections[i] = new FileSectionImpl(i,this);
        	fileSections[i].setOffset(bb.getLong());
        	fileSections[i].setPos(bb.getLong());
        	fileSections[i].setSize(bb.getLong());
        }
        
    }
 
    
    private int readBuffer(ByteBuffer dst,long position)throws IOException {
        return fis.getChannel().read(dst,position);
    }
 

	private void writeSection(int idx,FileSectionIfc fsec)throws IOException{
        ByteBuffer bb = ByteBuffer.allocate(24);
        bb.clear();
        bb.putLong(fsec.getOffset());
        bb.putLong(fsec.getPos());
        bb.putLong(fsec.getSize());
        bb.flip();
        fos.getChannel().write(bb, calInfoSecOffset(idx));
    }

	
	class FileSectionImpl implements FileSectionIfc{
		
		FileSplitInfo fileSplitInfo;
		
		int fileSectionNo = 0;//start with 0,the same to array index
		
		
		private FileSectionImpl(int num,FileSplitInfo fileSplitInfo){
			this.fileSectionNo = num;
			this.fileSplitInfo = fileSplitInfo;
		}
		
		private void writePos(long pos)throws IOException{
			try {
				writeSection(fileSectionNo,this);
			} catch (IOException e) {
				throw e;
			}
		}
		
	    public void write(byte[] bytes)throws IOException{
	    	ByteBuffer bb = ByteBuffer.wrap(bytes);
	    	write(bb);
	    }
	    
	    public void write(byte[] buffer,int offset,int size)throws IOException{
	    	ByteBuffer bb = ByteBuffer.wrap(buffer,offset,size);
	    	write(bb);
	    }
	    
		/**
		 * Synchronized so one section's position update and record write are not interleaved with
		 * another write to it.
		 */
		public synchronized void write(ByteBuffer bb)throws IOException{
			// Data offered to a full section is dropped without an error.
			if(isFull()){
				return;
			}
			
			
			try{
				
				long bfrm = bb.remaining();
				if(bfrm == 0){
					return;
				}
				
				
				//for the last buffer , we need check whether we need redundant the bytebuffer	
				if((this.pos + bfrm ) > size){
					long redundantSize = this.pos + bfrm - size ;
					bb.limit(new Long(bb.limit()-redundantSize).intValue());// we need redundant the last block
					bfrm = bb.remaining();
				}
					
				fos.getChannel().write(bb, this.pos + this.offset);
				
				long afrm = bb.remaining();
				
				long writesize = bfrm - afrm;
				// The advanced position is written back to the file's record, so a later
				// getFromFile sees the progress.
				setPos(getPos()+writesize);
				writePos(getPos()+writesize);
								
			}catch(IOException ioe){
				throw ioe;
			}			
		}

		public FileSplitInfo getFileSplitInfo() {
			return fileSplitInfo;
		}
		
		public boolean isFull(){
			if(this.pos>=this.size){
				return true;
			}else{
				return false;
			}
		}
		
		long offset = 0;
	    long pos = 0;
	    long size = 0;
		
		public long getOffset() {
			return offset;
		}
		public void setOffset(long offset) {
			this.offset = offset;
		}
		public long getPos() {
			return pos;
		}
		public void setPos(long pos) {
			this.pos = pos;
		}
		
		public long getSize() {
			return size;
		}
		public void setSize(long size) {
			this.size = size;
		}
		
		
		private long readOffset = -1;
	    public int read(byte[] b) throws IOException {
	    	return read(b,0,b.length);
	    }
		
	    public int read(byte[] b, int off, int len) throws IOException {
	    	// The first read starts at the section's offset; later reads continue where the
	    	// previous one ended.
	    	if(readOffset == -1){
	    		readOffset =  this.offset;
	    	}
	    	
	    	int length = len;
	    	// Never asks for more than the bytes written to this section so far and not yet read.
	    	if(length > getPos() - (readOffset - this.offset)){
	    		length = new Long(getPos() - (readOffset - this.offset)).intValue();
	    	}
	    	
	    	if(length > b.length){
	    		length = b.length;
	    	}
	    	
            ByteBuffer byteBuffer = ByteBuffer.allocate(length);
            int readedLen = FileSplitInfo.this.readBuffer(byteBuffer, readOffset);
            // -1 means the end of the file.
            if(readedLen < 0){
            	return -1;
            }
            readOffset += readedLen;
            byteBuffer.flip();
            
			int originalRemain = byteBuffer.remaining();
            byteBuffer.get(b,off,readedLen);            
           
            return (originalRemain - byteBuffer.remaining());
	    }

	}
    
    
    /**
     * a private constructor, required by createNewInfo
     * 
     * @param f
     * @param num
     * @param size
     */
    private FileSplitInfo(File f,int num, long size) throws IOException{
    	
    	// A new split always starts from an empty file, so the earlier file is removed first.
    	if(f.exists()){
    		f.delete();
    	}

    	//if min FileSection Size <= 0, use default
    	if(miniFilSectionSize <= 0 ){
    		miniFilSectionSize = 1024*20;
    	}
    	
    	initFile(f,false);	

    	int realNum = num;
    	// num must not be zero, or this division throws ArithmeticException.
    	long subSize = size/num;
    	
    	// Sections smaller than the minimum are merged: size 50000 with num 10 gives 5000, so 3
    	// sections of 20480, 20480 and 9040 are used instead. A zero-byte file gets one empty
    	// section.
    	if(subSize<miniFilSectionSize){
    		realNum  = new Long(size/miniFilSectionSize).intValue();
    		subSize = miniFilSectionSize;
    		if((size % miniFilSectionSize)>0 || realNum == 0){
    			realNum ++;
    		}
    	}
    			
    	fileSections = new FileSectionImpl[realNum];
    	
    	for(int i=0;i<realNum;i++){
    		fileSections[i] = new FileSectionImpl(i,this);
    		fileSections[i].setOffset(i*subSize);
    		fileSections[i].setPos(0);
    		if(i<realNum-1){
    			fileSections[i].setSize(subSize);
    		}else{
    			// The last section takes what is left over, which may be smaller than subSize.
    			long finalsubsize = size-(realNum-1)*subSize;
    			fileSections[i].setSize(finalsubsize);
    		}
    	}
    	
    	try{
	    	// Every section starts at pos 0, so the file can be resumed from its records even
	    	// before any data is written.
	    	writeNumInfo(realNum);
	    	for(int i=0;i<fileSections.length;i++){
	    		writeSection(i,fileSections[i]);
	    	}
    	}catch(IOException e1){
    		throw e1;
    	}
    	
    }
    
    
    /**
     * create a new file and write a new split info into it
     * 
     * @param f
     * @param num
     * @param size
     * @return
     */
    public static FileSplitInfo createNewInfo(File f,int num, long size)throws FileNotFoundException,IOException{
    	FileSplitInfo fsinfo = new FileSplitInfo(f,num,size);
		return fsinfo;
    }
    
    
    /**
     * if file is exist , read info from file
     * 
     * @param f
     * @return
     * @throws IOException 
     */
    public static FileSplitInfo getFromFile(File f)throws IOException{
    	FileSplitInfo fsinfo = new FileSplitInfo(f);
		return fsinfo;
    }
    
    
	/**
	 * True only when every section is full.
	 */
	public synchronized boolean isFull(){
		boolean flag = true;
		for (int i = 0 ; i < fileSections.length; i ++)
			flag &= fileSections[i].isFull();
		return flag;
	}

	
	   public FileSectionIfc getFileSection(int idx){
	    	FileSectionIfc fs = null;
	    	// An index outside 0..count-1 gives null rather than an exception.
	    	if((idx > -1)
	    			&&(idx < getFileSectionNum())){
	    		fs = fileSections[idx];
	    	}
	    	return fs;
		}
	   
	   public int getFileSectionNum(){
	    	return fileSections.length;
	    }

	   
	public File getFile(){
		return file;
	}
	
	/**
	 * @param newFileName
	 * @return
	 */
	public boolean renameFileTo(String newFileName)
	{
		File dest = new File(newFileName);
		// The existing target is deleted first because File.renameTo may fail when the destination
		// already exists.
		if (dest.exists()){
			dest.delete();
		}
		boolean renamed = file.renameTo(dest);
		return renamed; 
	}
	
	
	public void truncatToRawSize()throws IOException{		
		try {
			// Cuts off the section records and the count, leaving only the raw data (offset plus
			// size of the last section).
			fos.getChannel().truncate(getFileSizeFromSection());
    	} catch (IOException e) {
    		throw e;
    	}    	
		
	}
	
	
	public void close()throws IOException{
		if(fos!= null){
			// The output stream is flushed and closed before the input stream.
			fos.flush();
			fos.close();
		}
		if(fis!= null){
			fis.close();
		}
	}
	
}
