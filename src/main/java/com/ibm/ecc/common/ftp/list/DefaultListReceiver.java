package com.ibm.ecc.common.ftp.list;

import java.util.List;

/**
 * Keeps the result of a list command as a list content.
 */
public class DefaultListReceiver implements ListReceiverIfc {

	private ListContentIfc listContent = null;

	/**
	 * Each call replaces the content from any earlier call, so only the latest result is kept.
	 * Until the first call the content is null.
	 */
	public void acceptResult(List result) {

		listContent = new DefautListContent(result); 

	}

	public ListContentIfc getListContent() {
		return listContent;
	}
}
