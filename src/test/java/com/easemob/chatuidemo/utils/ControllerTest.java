package com.easemob.chatuidemo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.model.response.RegisterRep;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

	@BeforeClass
	public static void startServer() {
		StubServer.ensureStarted();
	}

	/** After login: the IM contacts, each named through /v1/user/getHxUser, plus the two fixed entries. */
	@Test
	public void imDataLoadedAtLoginNamesTheContacts() throws Exception {
		RegisterRep rep = Controller.login("13800000001", CommonUtils.encodeKeyValue("123456"));
		AccountManager.getInstance().setLoginedUserInfo(rep, "123456");
		EMChatManager.getInstance().login(rep.getHxId(), "123456", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		Controller.loadIMDataWhenStart(RuntimeEnvironment.getApplication());
		Map<String, User> contacts = DemoApplication.getInstance_2().getContactList();
		assertEquals("王老师", contacts.get("hx10002").getNick());
		assertEquals("群聊", contacts.get("item_groups").getNick());
		assertTrue(contacts.containsKey("item_new_friends"));
	}
}
