/*
 * Holds a lazily created shared instance and five RequestHandler threads, all started in the
 * constructor, each consuming its own queue. addRequest routes by request type: JSON GET and POST
 * each to a dedicated thread, images to whichever of two image threads has fewer pending,
 * downloads to the last. clearPendingRequest empties the matching queues and by default sets
 * mInterrupted on those handlers. Teardown from finalize runs only when no handler holds unhandled
 * requests; it then stops every thread and clears the singleton.
 */
package com.dravefen.commonlib.network;

import android.content.Context;

public class NetworkService {
	/**
	 * The THREAD_ indices below must stay below this count, since they index requestHandler.
	 */
	public static final int THREAD_COUNT = 5;
	
	private static final int THREAD_JSON_GET = 0;
	private static final int THREAD_JSON_POST = 1;
	private static final int THREAD_GET_IMAGE1 = 2;
	private static final int THREAD_GET_IMAGE2 = 3;
	private static final int THREAD_DOWNLOAD = 4;

	private static NetworkService instance = null;

	private RequestHandler[] requestHandler = new RequestHandler[THREAD_COUNT];

	private NetworkServiceAgent mAgent = null;

	public NetworkService(Context context) {
		mAgent = NetworkServiceAgent.getInstance(context);
		init();
	}

	public static NetworkService getServiceInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, not the one passed, so the shared instance outlives
			// any single screen.
			instance = new NetworkService(context.getApplicationContext());
		}
		return instance;
	}

	private void init() { // 创建并启动各个请求处理线程
		// A filled slot 0 means the loop already ran, so the threads are not created twice.
		if (null == requestHandler[0]) {
			for (int i = 0; i < THREAD_COUNT; i++) {
				requestHandler[i] = new RequestHandler(this);
				requestHandler[i].start();
			}
		}
	}

	@Override
	public void finalize() {
		onDestroy();
		try {
			super.finalize();
		} catch (Throwable e) {
			// do nothing
		}
	}

	private void onDestroy() {
		// If any handler still has work, teardown is skipped entirely and the threads keep
		// running.
		if (null != instance && !isAnyTaskRunning()) {
			for (int i = 0; i < THREAD_COUNT; i++) {
				requestHandler[i].clearPendingRequest();
				// Flags stop the loop, and interrupt() wakes a thread that is blocked waiting.
				requestHandler[i].mRunning = false;
				requestHandler[i].mInterrupted = true;
				requestHandler[i].interrupt();
				// Slots are nulled, so any later call that indexes requestHandler needs a new
				// instance.
				requestHandler[i] = null;
			}
			if (null != mAgent) {
				mAgent.onDestroy();
				mAgent = null;
			}
			instance = null;
		}
	}

	public boolean isAnyTaskRunning() {
		if (null != instance) {
			for (int i = 0; i < THREAD_COUNT; i++) {
				if (requestHandler[i].hasUnhandledRequest()) {
					return true;
				}
			}
		}
		return false;
	}

	public NetworkServiceAgent getServiceAgent() {
		return mAgent;
	}

	public void addRequest(Request request) {
		if (request != null) {
			switch (request.getType()) {
			case 65536: // JSON GET
				requestHandler[THREAD_JSON_GET].addRequest(request);
				break;
			case 65537: // JSON POST
				requestHandler[THREAD_JSON_POST].addRequest(request);
				break;
			case 65538: { // 图片，分配给待处理任务较少的线程
				// Ties go to IMAGE1; e.g. pending counts 3 and 2 send the image to IMAGE2. Types
				// outside the four cases are dropped without notice.
				int n = requestHandler[THREAD_GET_IMAGE1]
						.getPendingTaskCount() > requestHandler[THREAD_GET_IMAGE2]
						.getPendingTaskCount() ? THREAD_GET_IMAGE2
						: THREAD_GET_IMAGE1;
				requestHandler[n].addRequest(request);
			}
				break;
			case 65539: // 文件下载
				requestHandler[THREAD_DOWNLOAD].addRequest(request);
				break;
			}
		}
	}

	public void clearPendingRequest(int requestType) {
		// Defaults to also stopping the request in progress.
		clearPendingRequest(requestType, true);
	}

	public void clearPendingRequest(int requestType,
			boolean shouldStopCurrentRequest) {
		switch (requestType) {
		case 65536:
			requestHandler[THREAD_JSON_GET].clearPendingRequest();
			if (shouldStopCurrentRequest) {
				// Only the flag is set here; unlike onDestroy, interrupt() is not called.
				requestHandler[THREAD_JSON_GET].mInterrupted = true;
			}
			break;
		case 65537:
			requestHandler[THREAD_JSON_POST].clearPendingRequest();
			if (shouldStopCurrentRequest) {
				requestHandler[THREAD_JSON_POST].mInterrupted = true;
			}
			break;
		case 65538:
			requestHandler[THREAD_GET_IMAGE1].clearPendingRequest();
			requestHandler[THREAD_GET_IMAGE2].clearPendingRequest();
			if (shouldStopCurrentRequest) {
				requestHandler[THREAD_GET_IMAGE1].mInterrupted = true;
				requestHandler[THREAD_GET_IMAGE2].mInterrupted = true;
			}
			break;
		case 65539:
			requestHandler[THREAD_DOWNLOAD].clearPendingRequest();
			if (shouldStopCurrentRequest) {
				requestHandler[THREAD_DOWNLOAD].mInterrupted = true;
			}
			break;
		}
	}
}
