package com.easemob.chatuidemo;

import android.content.Context;

import com.dravefen.commonlib.common.library.CommonLibrary;
import com.dravefen.commonlib.common.library.thread.ThreadPool;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.utils.Controller;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.database.DBManager;
import com.fenvavio.log.Log;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * The application object: starts the libraries the app uses and holds the IM contact list.
 */
public class DemoApplication extends BaseApplication {

	public static Context applicationContext;
	private static DemoApplication instance;

	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = this;
		instance = this;
		CommonLibrary.onApplicationCreate(this, getString(R.string.app_name), getPackageName(), isDebug());
		Log.init(this, getPackageName());
		DBManager.getInstance().init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		if (AccountManager.getInstance().isLogin()) {
			// The IM session does not outlive the process: log the saved account back in.
			EMChatManager.getInstance().login(getUserName(), AccountManager.getInstance().get(AccountManager.SP_HX_PASSWORD), new EMCallBack() {
				@Override
				public void onSuccess() {
					ThreadPool.runOnPool(new Runnable() {
						@Override
						public void run() {
							Controller.loadIMDataWhenStart(DemoApplication.this);
						}
					});
				}

				@Override
				public void onError(int code, String message) {
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		}
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	/**
	 * The IM id of the user who is logged in.
	 */
	public String getUserName() {
		return AccountManager.getInstance().getHxId();
	}

	public Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * Logs out of the IM service and forgets the contacts.
	 */
	public void logout(EMCallBack callback) {
		setContactList(null);
		EMChatManager.getInstance().logout(callback);
	}
}
