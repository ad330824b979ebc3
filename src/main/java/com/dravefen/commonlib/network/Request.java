package com.dravefen.commonlib.network;

import java.util.Observable;

/**
 * A request for NetworkService. Its observers hear the result: setStatus marks it changed, so the
 * notifyObservers that follows reaches them.
 */
public class Request extends Observable {

    private int mType;
    private Object mData;

    public Request(long id, int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setData(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    public void setStatus(int status) {
        setChanged();
    }
}
