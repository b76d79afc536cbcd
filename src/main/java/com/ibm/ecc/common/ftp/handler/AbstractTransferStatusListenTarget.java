/*
 * Keeps a synchronized list of transfer listeners and passes each status, finish or interrupt
 * event to every one of them in the order they were added. Subclasses call the protected notify
 * methods from their transfer loops, so listeners run on the transferring thread. The list lock is
 * held for the whole loop, so another thread that adds or removes a listener waits until that
 * notification ends.
 */
package com.ibm.ecc.common.ftp.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractTransferStatusListenTarget implements
		TransferStatusListenTargetIfc {

	static final String COPYRIGHT = " Licensed Materials - Property of IBM," +
			" (C) COPYRIGHT 2007 All Rights Reserved. " +
			"US Government Users restricted Rights -  Use, Duplication or " +
			"Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * The synchronized wrapper makes each add, remove and contains atomic. Walking the list still
	 * needs the explicit lock taken in the notify methods.
	 */
	private List transferListerners = Collections
			.synchronizedList(new ArrayList());

	public void addTransferListener(TransferStatusListenerIfc listener) {
		// A listener that is already present, by equals, is not added again, so it gets each
		// notification only once.
		if (!transferListerners.contains(listener)) {
			transferListerners.add(listener);
		}
	}

	public void removeTransferListener(TransferStatusListenerIfc listener) {
		transferListerners.remove(listener);
	}

	protected void notifyUpdate(TransferEventIfc e){
		if (transferListerners == null) {
			return;
		}

		// Iterating a synchronized list needs its lock. Without it, a concurrent add or remove
		// could make the iterator throw ConcurrentModificationException.
		synchronized (transferListerners){
			Iterator itr = transferListerners.iterator();
			while (itr.hasNext()) {
				TransferStatusListenerIfc listener = (TransferStatusListenerIfc) itr.next();
				listener.statusUpdated(e);
			}
		}
	}

	protected void notifyTransferFinished(TransferEventIfc e){
		if (transferListerners == null) {
			return;
		}

		synchronized (transferListerners){
			Iterator itr = transferListerners.iterator();
			while (itr.hasNext()) {
				TransferStatusListenerIfc listener = (TransferStatusListenerIfc) itr.next();
				listener.transferFinished(e);
			}
		}
	}

	protected void notifyTransferInterrupted(TransferEventIfc e){
		if (transferListerners == null) {
			return;
		}

		synchronized (transferListerners){
			Iterator itr = transferListerners.iterator();
			while (itr.hasNext()) {
				TransferStatusListenerIfc listener = (TransferStatusListenerIfc) itr.next();
				listener.transferInterrupted(e);
			}
		}
	}
}
