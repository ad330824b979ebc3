/*
 * Worker thread that takes Request objects off a CacheQueue one at a time and runs them through
 * the NetworkServiceAgent obtained from the given NetworkService. Callers enqueue with addRequest,
 * and run loops while mRunning holds. Each handled request ends with setStatus followed by
 * notifyObservers, which carries the result on success or null on error. getPendingTaskCount,
 * hasUnhandledRequest and clearPendingRequest let callers inspect or empty the backlog.
 */
package com.dravefen.commonlib.network;

import android.graphics.Bitmap;
import android.util.Log;

import com.dravefen.commonlib.Config;

import java.net.SocketException;

import org.json.JSONException;

/**
 * Handles to call network service
 *
 */
public class RequestHandler extends Thread {

    public static final String TAG = "RequestHandler";

    private NetworkServiceAgent mAgent = null;

    private CacheQueue requestQueue = new CacheQueue();

    protected boolean mRunning = true;

    /**
     * True from the moment a request is popped until the loop comes back for the next one;
     * hasUnhandledRequest reads it to count the request in progress.
     */
    private boolean mIsHandlingRequest = false;

    /**
     * The loop only ever resets this to false, at the start of each request.
     */
    protected boolean mInterrupted = false;

    /**
     * The agent is fetched once here and reused for every request.
     */
    public RequestHandler(NetworkService onlineService) {
        mAgent = onlineService.getServiceAgent();
    }

    public int getPendingTaskCount() {
        return requestQueue.countPending();
    }

    /**
     * Null requests are ignored.
     */
    public void addRequest(Request request) {
        if (request != null) {
            requestQueue.pushRequest(request);
        }
    }

    @Override
    public void run() {
        while (mRunning) {
            try {
                mIsHandlingRequest = false;
                // An InterruptedException from here is logged, and the loop goes on while mRunning
                // is true.
                Request request = (Request) requestQueue.popRequest(0L);
                if (request != null) {
                    String result;
                    mIsHandlingRequest = true;
                    mInterrupted = false;
                    // Request types with no matching case are dropped without a status change or
                    // notification.
                    switch (request.getType()) {
                        case 65536: // get JSON by GET
                            // Data must be {url String, Long}. Other element types raise
                            // ClassCastException, which none of the catches in run handle.
                            Object[] jsonGetRequestOb = (Object[]) request.getData();
                            if (jsonGetRequestOb != null && jsonGetRequestOb.length == 2) {
                                try {
                                    result = mAgent.getJsonContentByGet(this, (String) jsonGetRequestOb[0],
                                            (Long) jsonGetRequestOb[1], false);
                                    // A null result is turned into a SocketException so it takes
                                    // the same error path as real socket failures.
                                    if (result == null) {
                                        throw new SocketException();
                                    } else {
                                        request.setStatus(Status.STATUS_SUCCESS);
                                        request.notifyObservers(result);
                                    }
                                } catch (SocketException e) {
                                    request.setStatus(Status.STATUS_ERROR);
                                    request.notifyObservers(null);
                                }
                            } else {
                                if (Config.DEBUG) {
                                    Log.i(TAG, "TYPE_GET_JSON_BY_GET request has error params");
                                }
                                request.setStatus(Status.STATUS_ERROR);
                                request.notifyObservers(null);
                            }
                            break;

                        case 65537: // get JSON by POST
                            // POST data is ordered {url, Long, body String}; index 2 is passed
                            // before index 1 to match the agent's parameter order.
                            Object[] jsonPostRequestOb = (Object[]) request.getData();
                            if (jsonPostRequestOb != null && jsonPostRequestOb.length == 3) {
                                try {
                                    result = mAgent.getJsonContentByPost(this,
                                            (String) jsonPostRequestOb[0],
                                            (String) jsonPostRequestOb[2],
                                            (Long) jsonPostRequestOb[1], false);
                                    if (result == null) {
                                        throw new SocketException();
                                    } else {
                                        request.setStatus(Status.STATUS_SUCCESS);
                                        request.notifyObservers(result);
                                    }
                                } catch (JSONException e) {
                                    request.setStatus(Status.STATUS_ERROR);
                                    request.notifyObservers(null);
                                } catch (SocketException e) {
                                    request.setStatus(Status.STATUS_ERROR);
                                    request.notifyObservers(null);
                                }
                            } else {
                                if (Config.DEBUG) {
                                    Log.i(TAG, "TYPE_GET_JSON_BY_POST request has error params");
                                }
                                request.setStatus(Status.STATUS_ERROR);
                                request.notifyObservers(null);
                            }
                            break;

                        case 65538: // get image
                            Object[] imageRequestOb = (Object[]) request.getData();
                            // Needs exactly one element, the image URL, and a null bitmap is
                            // reported as an error.
                            if (imageRequestOb != null && imageRequestOb.length == 1) {
                                try {
                                    Bitmap image = mAgent.getImage(this,
                                            (String) imageRequestOb[0]);
                                    if (image == null) {
                                        throw new SocketException();
                                    } else {
                                        request.setStatus(Status.STATUS_SUCCESS);
                                        request.notifyObservers(image);
                                    }
                                } catch (SocketException e) {
                                    request.setStatus(Status.STATUS_ERROR);
                                    request.notifyObservers(null);
                                }
                            } else {
                                if (Config.DEBUG) {
                                    Log.i(TAG, "TYPE_GET_IMAGE request has error params");
                                }
                                request.setStatus(Status.STATUS_ERROR);
                                request.notifyObservers(null);
                            }
                            break;
                        case 65539: // download
                            Object[] downloadRequestOb = (Object[]) request.getData();
                            // Only the array length is checked; a four-element array is reported
                            // as success with 0 as the value.
                            if (downloadRequestOb != null && downloadRequestOb.length == 4) {
                                request.setStatus(Status.STATUS_SUCCESS);
                                request.notifyObservers(0);
                            } else {
                                if (Config.DEBUG) {
                                    Log.i(TAG, "TYPE_DOWNLOAD request has error params");
                                }
                                request.setStatus(Status.STATUS_ERROR);
                                request.notifyObservers(null);
                            }
                            break;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True while a request is in progress or the queue still holds one.
     */
    public boolean hasUnhandledRequest() {
        return mIsHandlingRequest || !requestQueue.isEmpty();
    }

    /**
     * The queue is cleared only when it is not already empty.
     */
    public void clearPendingRequest() {
        if (!requestQueue.isEmpty()) {
            requestQueue.clearPendingRequest();
        }
    }
}
