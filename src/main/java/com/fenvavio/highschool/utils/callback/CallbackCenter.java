/*
 * Keeps a container of SSCallback listeners for each callback type and delivers notifications to
 * them on the main thread, in the container's iteration order. addCallback creates the container
 * for a type on first use, and notifyCallback looks it up by the type's id. A listener may call
 * abortDispatch inside its own onCallback to stop delivery to the listeners after it.
 */
package com.fenvavio.highschool.utils.callback;

import android.os.Looper;
import android.support.v4.util.SparseArrayCompat;

import com.fenvavio.highschool.utils.SSCallback;

/**
 * UI层消息注册，通知 统一管理
 * */
public class CallbackCenter {

    /**
     * A callback type is identified by its integer id alone, both in equals/hashCode and as the
     * key in sMap.
     */
    public static class TYPE {
        private final int mId;

        public TYPE(int id) {
            mId = id;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null || getClass() != obj.getClass()) {
                return false;
            } else {
                TYPE type = (TYPE) obj;
                return mId == type.mId;
            }
        }

        @Override
        public int hashCode() {
            return mId;
        }
    }

    // 回调类型

    private static int TYPE_COUNT = 0;
    
    /**
     * Takes the current counter value (0 here) and then advances it, so each further type declared
     * the same way gets the next unused id.
     */
    public static TYPE TYPE_LOGIN_SUCCESS = new TYPE(TYPE_COUNT++); 

    private static boolean abortDispatch;

    private static SparseArrayCompat<WeakContainer<SSCallback>> sMap = new SparseArrayCompat<WeakContainer<SSCallback>>();

    /**
     * Calls from any thread other than the main looper's thread return without delivering
     * anything. The abort flag is reset before each dispatch, and an exception thrown by one
     * listener is printed without stopping the rest.
     */
    public static void notifyCallback(TYPE type, Object... params) {
        if (type == null) {
            return;
        } else if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        WeakContainer<SSCallback> weakContainer = sMap.get(type.mId);
        if (weakContainer == null || weakContainer.size() == 0) {
            return;
        }
        abortDispatch = false;
        for (SSCallback callback : weakContainer) {
            if (abortDispatch) {
                break;
            } else if (callback == null) {
                continue;
            }

            try {
                callback.onCallback(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void abortDispatch() {
        abortDispatch = true;
    }

    public static void addCallback(TYPE type, SSCallback callback) {
        if (type == null || callback == null) {
            return;
        }
        WeakContainer<SSCallback> weakContainer = sMap.get(type.mId);
        if (weakContainer == null) {
            weakContainer = new WeakContainer<SSCallback>();
            sMap.put(type.mId, weakContainer);
        }
        weakContainer.add(callback);
    }

    public static void removeCallback(TYPE type, SSCallback callback) {
        if (type == null || callback == null) {
            return;
        }
        WeakContainer<SSCallback> weakContainer = sMap.get(type.mId);
        if (weakContainer != null) {
            weakContainer.remove(callback);
        }
    }
}
