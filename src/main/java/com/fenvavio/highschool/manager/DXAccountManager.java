package com.fenvavio.highschool.manager;

import android.content.Context;

public class DXAccountManager {

	public static boolean sIsLogining = false;

	private static DXAccountManager sInstance = null;

	private DXAccountManager() {
	}

	/**
	 * Creates the single instance on the first call. Later calls return the same object.
	 */
	public static DXAccountManager getInstance(){
		if(sInstance == null){
			sInstance = new DXAccountManager();
		}
		return sInstance;
	}

	public void clearAvatarFlag(){
		//TODO
	}

	public boolean hasAvatar(){
		//TODO
		return false;
	}

    public String getAvatarUrl(){
        //TODO
        return null;
    }

    public void startMainActivity(Context context){
        //TODO
    }
}
