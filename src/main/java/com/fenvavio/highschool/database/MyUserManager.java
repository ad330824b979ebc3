/*
 * Keeps a process-wide cache of MyUser objects keyed by hxId and mirrors it into the database
 * through MyUserDao. Reads check the map first. On a miss, setNameToView and getMyUserAsync build
 * the user with MyUser.createMyUserByHxId, cache it and store it, while getMyUser falls back to
 * the signed-in account. The database writes from putMyUser, writeAllCacheIntoDB, addMyUserList
 * and setNameToView run on ThreadPool workers, so a row may land after the call returns.
 * loadMyUserFromDB fills the cache from stored rows on the calling thread.
 */
package com.fenvavio.highschool.database;

import android.content.Context;
import android.widget.TextView;

import com.dravefen.commonlib.common.library.thread.ThreadPool;
import com.easemob.chatuidemo.framework.AccountManager;
import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 1.整个系统中MyUser的管理<br>
 * 2.HxId到MyUser的映射
 */
public class MyUserManager
{
    public static final String ADMIN_USER = "admin";
    /**
     * Key is the hxId, and a later put for the same hxId replaces the cached object. Pool threads
     * write it too, so it is synchronized, and loops over it hold its lock.
     */
    static Map<String, MyUser> sHxIdMyUserMap = Collections.synchronizedMap(new HashMap<String, MyUser>());

    /**
     * 在MyUserManager中缓存MyUser,但是不写入db
     * 
     * @param hxId
     * @param user
     */
    public static void putMyUserToCache(String hxId, MyUser user) {
        // Only the memory cache changes and nothing reaches the database, so the entry ends with
        // the process unless writeAllCacheIntoDB runs later.
        sHxIdMyUserMap.put(hxId, user);
    }

    public static void putMyUser(String hxId, final MyUser user) {
        // The cache is updated at once so reads see the user immediately, but the row is written
        // later on a pool thread, so the row may not exist yet when this returns.
        sHxIdMyUserMap.put(hxId, user);
        ThreadPool.runOnPool(new Runnable() {
            public void run() {
                MyUserDao.insertOrReplaceUser(user);
            }
        });

    }

    public static void dumpMyUserCache() {
        // Iterating a synchronizedMap's values needs the map's own lock, or a concurrent put from
        // a pool thread could throw ConcurrentModificationException.
        synchronized (sHxIdMyUserMap) {
            for (MyUser user : sHxIdMyUserMap.values()) {
                Log.i("ZZZZ", "dumpMyUserCache   user=" + user.toString());
            }
        }
    }

    public static MyUser getMyUser(String hxId) {
        MyUser myUser = sHxIdMyUserMap.get(hxId);
        // A miss for the signed-in account's hxId is answered from AccountManager, and that object
        // is returned without being cached. Any other miss returns null.
        if (myUser == null && AccountManager.isSelf(hxId)) {
            myUser = AccountManager.getMyUser();
        }
        return myUser;
    }

    public static void writeAllCacheIntoDB() {
        // Copies the values while holding the lock, then hands the copy to the pool, so the
        // database write runs without the lock and later cache changes do not alter what is
        // written.
        final List<MyUser> list = new ArrayList<MyUser>();
        synchronized (sHxIdMyUserMap) {
            for (MyUser user : sHxIdMyUserMap.values()) {
                list.add(user);
            }
        }
        ThreadPool.runOnPool(new Runnable() {
            public void run() {
                MyUserDao.insertUserList(list);
            }
        });
    }

    public static void loadMyUserFromDB(Context applicationContext) {
        // Runs on the calling thread; each stored row replaces any cached user with the same hxId.
        List<MyUser> list = MyUserDao.getUserList();
        for (MyUser user : list) {
            Log.i("ZZZZ", "loadMyUserFromDB     user=" + user.toString());
            sHxIdMyUserMap.put(user.hxId, user);
        }
    }

    public static void setNameToView(final String hxId, final TextView textView) {
        // A hit sets the text at once on the calling thread. On a miss the user is built on a pool
        // thread, cached, shown through the UI thread, then written to the database. If creation
        // returns null, only a log line with a stack trace is written and the view keeps its text.
        final MyUser result = sHxIdMyUserMap.get(hxId);
        if (result != null) {
            textView.setText(result.name);
        } else {
            ThreadPool.runOnPool(new Runnable() {
                public void run() {
                    final MyUser result = MyUser.createMyUserByHxId(hxId);
                    if (result == null) {
                        Log.i("ZZZZ",
                                "MyUserManager setNameToView   myUser=null    hxId=" + hxId, new Exception());
                    } else {
                        sHxIdMyUserMap.put(hxId, result);
                        ThreadPool.runOnUi(new Runnable() {
                            public void run() {
                                textView.setText(result.name);
                            }
                        });
                        MyUserDao.insertOrReplaceUser(result);
                    }
                }
            });
        }
    }

    public static MyUser getMyUserAsync(String hxId) {
        MyUser result = sHxIdMyUserMap.get(hxId);
        if (result == null) {
            // Unlike setNameToView, the creation and the database write both run on the calling
            // thread and block it. A null result is neither cached nor stored and is returned as
            // null.
            result = MyUser.createMyUserByHxId(hxId);
            if (result != null) {
                sHxIdMyUserMap.put(hxId, result);
                MyUserDao.insertOrReplaceUser(result);
            }
        }
        return result;
    }

    public static void addMyUserList(List<MyUser> userList) {
        // An empty list returns before any pool task is queued.
        if (userList.size() == 0) {
            return;
        }
        final List<MyUser> shouldAdd = new ArrayList<MyUser>();
        for (MyUser user : userList) {
            // Cached entries win: a user whose hxId is already present is skipped, not replaced.
            // Duplicates within one list keep the first; for two users with hxId a, the put for
            // the first makes containsKey true for the second. Only the users added here are
            // written on the pool.
            if (!sHxIdMyUserMap.containsKey(user.hxId)) {
                shouldAdd.add(user);
                sHxIdMyUserMap.put(user.hxId, user);
            }
        }

        ThreadPool.runOnPool(new Runnable() {
            public void run() {
                MyUserDao.insertUserList(shouldAdd);
            }
        });

    }

}
