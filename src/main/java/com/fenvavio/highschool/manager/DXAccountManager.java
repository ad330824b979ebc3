package com.fenvavio.highschool.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.framework.AccountManager;

public class DXAccountManager {

	public static boolean sIsLogining = false;

	private static DXAccountManager sInstance = null;

	/**
	 * The account's (AccountManager) avatar flag; false once the avatar step is done.
	 */
	public static final String SP_NEED_AVATAR = "need_avatar";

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

	/**
	 * The avatar step is done: the account no longer asks for one.
	 */
	public void clearAvatarFlag(){
		AccountManager.getInstance().put(SP_NEED_AVATAR, false);
	}

	/**
	 * True when the account holds an online avatar URL.
	 */
	public boolean hasAvatar(){
		return !TextUtils.isEmpty(getAvatarUrl());
	}

    /**
     * The account's online avatar URL, or "" when it has none.
     */
    public String getAvatarUrl(){
        return AccountManager.getInstance().get(AccountManager.SP_PHOTO_ONLINE);
    }

    public void startMainActivity(Context context){
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
