package com.dravefen.commonlib.network;

import java.util.LinkedList;

public class CacheQueue {
	private LinkedList<Object> queue = new LinkedList<Object>();

	public CacheQueue() {
	}

	public synchronized boolean isEmpty() {
		return (queue.size() == 0);
	}

	public synchronized int countPending() {
		return queue.size();
	}

	public synchronized void clearPendingRequest() {
		queue.clear();
	}

	public synchronized void pushRequest(Object message) {
		queue.addLast(message);
		// Wakes one thread blocked in popRequest.
		notify();
	}

	public synchronized Object popRequest(long timeOut)
			throws InterruptedException {
		// Uses a loop rather than an if so the size is checked again after every wake-up. Items
		// come out in FIFO order. A timeOut of 0 waits for ever; a positive one gives null once it
		// has passed with the queue still empty.
		long deadline = System.currentTimeMillis() + timeOut;
		while (queue.size() <= 0) {
			long left = deadline - System.currentTimeMillis();
			if (timeOut > 0 && left <= 0) {
				return null;
			}
			try {
				wait(timeOut > 0 ? left : 0);
			} catch (InterruptedException e) {
				throw e;
			}
		}
		return queue.removeFirst();
	}

	public synchronized Object peekFirstRequest() {
		return	queue.size()>0?queue.getFirst():null;
	}

}
