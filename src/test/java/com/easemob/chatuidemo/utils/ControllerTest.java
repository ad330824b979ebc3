package com.easemob.chatuidemo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.ChatJobsTest;
import com.easemob.chatuidemo.domain.User;

import java.io.File;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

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

	/** After login (LoginActivity.setLogined, then Controller.loadIMDataWhenStart): the IM contacts, each named through /v1/user/getHxUser, plus the two fixed entries. */
	@Test
	public void imDataLoadedAtLoginNamesTheContacts() throws Exception {
		ChatJobsTest.login("13800000001");
		Map<String, User> contacts = DemoApplication.getInstance().getContactList();
		assertEquals("王老师", contacts.get("hx10002").getNick());
		assertEquals("群聊", contacts.get("item_groups").getNick());
		assertTrue(contacts.containsKey("item_new_friends"));
	}

	/** A missing data file fails the college load; every lookup after it then finds nothing instead of waiting for ever. */
	@Test
	public void collegeLookupsEndWhenTheDataFileIsMissing() throws Exception {
		String missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "colleges.xml").getPath();
		CollegeManager colleges = CollegeManager.getInstance(RuntimeEnvironment.getApplication(), missing, missing);
		FutureTask<CollegeManager.College> lookups = new FutureTask<>(() -> {
			colleges.getColleges();
			return colleges.getCollegeById(1);
		});
		new Thread(lookups).start();
		assertNull(lookups.get(5, TimeUnit.SECONDS));
	}
}
