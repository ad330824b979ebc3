/*
 * End-to-end Robolectric tests of the chat side, run against the stub server. They cover joining
 * an adviser group and messaging it, searching users and sending friend requests, the profile
 * screen's buttons, and the user table. Each test logs in through Controller, with either a seeded
 * account or a newly registered one, then opens screens by scheme link or intent and clicks real
 * views. Results are read back from the stub or the chat SDK. waitFor idles the main looper and
 * polls, which lets background calls finish; LoginJobsTest reuses it.
 */
package com.easemob.chatuidemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.model.response.RegisterRep;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.activity.UserInfoActivity;
import com.fenvavio.highschool.database.MyUserDao;
import com.fenvavio.highschool.database.MyUserManager;
import com.fenvavio.highschool.user.model.KeFuUser;
import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.highschool.utils.SchemeUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A user's profile, asking an adviser group, adding a friend, chatting. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		// Clears any account left from an earlier test, so each test sets up its own login.
		Controller.clearAccountInfos();
	}

	@Test
	public void joinAnAdviserGroupAndSendItAMessage() throws Exception {
		// A new account, so group memberships and contacts from other tests don't carry over.
		RegisterRep rep = registerAndLogin("135");
		AskQuestionActivity ask = openScheme("wddx://ask_question", AskQuestionActivity.class);
		ListView list = (ListView) ask.findViewById(R.id.list);
		// Waits until the two adviser group rows have loaded.
		waitFor(() -> list.getAdapter().getCount() == 2);
		int row = 0;
		// The row is found by group name rather than by a fixed position.
		while (!"北京大学招生办".equals(((KeFuUser) list.getAdapter().getItem(row)).kefuGroupName)) {
			row++;
		}
		// Clicks the indicator on a newly built row view; the screen finishes once the join
		// completes.
		list.getAdapter().getView(row, null, list).findViewById(R.id.indicator).performClick();
		waitFor(ask::isFinishing);

		// After the join, a new MainActivity is expected to start the group chat by itself, so the
		// test waits for the intent it launches and takes the group id from it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent toChat = waitForStarted(main);
		String groupId = toChat.getStringExtra("groupId");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		assertEquals("北京大学招生办", ((TextView) chat.findViewById(R.id.title_center_txt)).getText().toString());
		send(chat, "请问自主招生怎么报名？");

		// The adviser of that group reads it from the stub.
		String held = get("http://api.example:2740/im/messages?user=hx10003&with=" + groupId);
		// The stub must hold the message in another member's view of the group, with this
		// account's chat id as sender; the fetched text is the failure message.
		assertTrue(held, held.contains("请问自主招生怎么报名？") && held.contains("\"from\":\"" + rep.getHxId() + "\""));
	}

	@Test
	public void searchAUserByNameAndSendAFriendRequest() throws Exception {
		RegisterRep rep = registerAndLogin("139");
		AddContactActivity add = openScheme("wddx://add_contact", AddContactActivity.class);
		ListView list = search(add, "李明");
		// Row 0 of the result must be the seeded user hx10001.
		assertEquals("hx10001", ((MyUser) list.getAdapter().getItem(0)).hxId);
		Button addButton = list.getAdapter().getView(0, null, list).findViewById(R.id.indicator);
		assertEquals("添加", addButton.getText().toString());
		addButton.performClick();
		// The toast is shown after a background request, so the test polls for it.
		waitFor(() -> "发送请求成功,等待对方验证".equals(ShadowToast.getTextOfLatestToast()));

		// The stub holds the request: once 李明 asks back, the two are contacts.
		login("13800000001");
		// Logged in as the searched user, adding the new account back completes the request, and
		// the stub then lists the two as contacts.
		EMContactManager.getInstance().addContact(rep.getHxId(), "");
		assertTrue(get("http://api.example:2740/im/contacts?user=" + rep.getHxId()).contains("hx10001"));
	}

	@Test
	public void addingAnAdviserFromTheSearchMakesThemAContact() throws Exception {
		// The seeded account adds an adviser, and the add is expected to take effect at once, with
		// hx10005 among the contacts.
		login("13800000001");
		AddContactActivity add = openScheme("wddx://add_contact", AddContactActivity.class);
		ListView list = search(add, "客服小刘");
		list.getAdapter().getView(0, null, list).findViewById(R.id.indicator).performClick();
		waitFor(() -> "添加好友成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(EMContactManager.getInstance().getContactUserNames().contains("hx10005"));
	}

	@Test
	public void openAChatWithAContactFromTheirProfile() throws Exception {
		// The incoming message is set up first: hx10002 sends to hx10001, then the test switches
		// to hx10001 and opens hx10002's profile.
		login("13800000002");
		EMChatManager.getInstance().sendTextMessage("hx10001", false, "李明你好");
		login("13800000001");
		Activity host = Robolectric.setupActivity(Activity.class);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				UserInfoActivity.getStartIntent(host, "hx10002")).setup().get();
		info.findViewById(R.id.call_phone).performClick();
		// getNextStartedActivity removes the intent it returns, so each check must follow its own
		// click in this order.
		assertEquals("tel:13800000002", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.send_email).performClick();
		assertEquals("mailto:wang@university.example", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.send_msg).performClick();
		Intent toChat = shadowOf(info).getNextStartedActivity();
		assertEquals("hx10002", toChat.getStringExtra("userId"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		assertEquals("王老师", ((TextView) chat.findViewById(R.id.title_center_txt)).getText().toString());
		send(chat, "王老师好");
		ListAdapter lines = ((ListView) chat.findViewById(R.id.list)).getAdapter();
		// The second-to-last line is the earlier incoming message, because the last line is the
		// one just sent.
		assertEquals("王老师: 李明你好", lines.getItem(lines.getCount() - 2));
		// The sent text must also be the last message in the SDK's stored conversation.
		List<EMMessage> held = EMChatManager.getInstance().getConversation("hx10002");
		assertEquals("王老师好", held.get(held.size() - 1).getText());
	}

	@Test
	public void addingAnAdviserFromTheirProfileOffersTheChat() throws Exception {
		registerAndLogin("136");
		Activity host = Robolectric.setupActivity(Activity.class);
		// The adviser's profile is fetched and put in the user cache, so the screen has it to show
		// for a user who isn't yet a contact.
		MyUserManager.putMyUserToCache("hx10003", Controller.getMyUserByHxID("hx10003").getMyUser());
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				UserInfoActivity.getStartIntent(host, "hx10003")).setup().get();
		TextView sendMsg = (TextView) info.findViewById(R.id.send_msg);
		// Before the add, the button offers to add a friend; once the add completes it becomes the
		// message button, and that opens the chat.
		assertEquals("加为好友", sendMsg.getText().toString());
		sendMsg.performClick();
		waitFor(() -> "发消息".equals(sendMsg.getText().toString()));
		sendMsg.performClick();
		assertEquals("hx10003", shadowOf(info).getNextStartedActivity().getStringExtra("userId"));
	}

	@Test
	public void profileOfAnUnknownTypeWithNoRowsIsLaidOut() {
		// A cached user with only an id and a name, so the profile has no type and no detail rows.
		MyUser user = new MyUser();
		user.hxId = "hx19999";
		user.name = "新同学";
		MyUserManager.putMyUserToCache(user.hxId, user);
		Activity host = Robolectric.setupActivity(Activity.class);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				UserInfoActivity.getStartIntent(host, user.hxId)).setup().get();
		// No rows: the empty list shrinks away and the message button moves up under the header.
		assertEquals(info.findViewById(R.id.header).getBottom(), info.findViewById(R.id.send_msg).getTop());
	}

	@Test
	public void addingOneselfShowsTheAlertMessage() throws Exception {
		login("13800000001");
		AddContactActivity add = openScheme("wddx://add_contact", AddContactActivity.class);
		ListView list = search(add, "李明");
		list.getAdapter().getView(0, null, list).findViewById(R.id.indicator).performClick();
		// Adding one's own search result doesn't toast: it starts the AlertDialog activity, which
		// is built from that intent to read its message.
		Intent alert = shadowOf(add).getNextStartedActivity();
		AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, alert).setup().get();
		assertEquals("不能添加自己", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
	}

	@Test
	public void updatingAListOfOneUnknownUserStoresNoRow() {
		MyUser unknown = new MyUser();
		unknown.uid = 10009;
		unknown.hxId = "hx10009";
		MyUserDao.updateUserList(Collections.singletonList(unknown));
		for (MyUser stored : MyUserDao.getUserList()) {
			// Each row's toString is the failure message, so a failure shows which row carries the
			// uid.
			assertTrue(stored.toString(), stored.uid != 10009);
		}
	}

	public static void login(String phone) throws Exception {
		// Logs in through Controller without the login screen, sending the password encoded, then
		// records the session as a successful screen login would.
		RegisterRep rep = Controller.login(phone, CommonUtils.encodeKeyValue("123456"));
		LoginActivity.setLogined(RuntimeEnvironment.getApplication(), rep, "123456");
	}

	/** Opens the link as the menu rows do, and the screen that the manifest gives it. */
	public static <T extends Activity> T openScheme(String link, Class<T> screen) {
		Application app = RuntimeEnvironment.getApplication();
		// startScheme must report that it handled the link; the intent it started must then
		// resolve through the manifest to the expected screen.
		assertTrue(SchemeUtil.startScheme(app, link));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A new account, with a phone number of the given prefix, logged in. */
	static RegisterRep registerAndLogin(String prefix) throws Exception {
		// The clock modulo 10^8 adds up to eight digits after the prefix: a reading ending in
		// ...0512345678 leaves 12345678, so prefix 135 gives 13512345678.
		String phone = prefix + (System.currentTimeMillis() % 100000000L);
		// Registers with the verify code that the stub returns for that number.
		RegisterRep rep = Controller.register(phone, CommonUtils.encodeKeyValue("123456"), Controller.getVerifyCode(phone).getCode());
		LoginActivity.setLogined(RuntimeEnvironment.getApplication(), rep, "123456");
		return rep;
	}

	private static ListView search(AddContactActivity add, String name) throws Exception {
		((EditText) add.findViewById(R.id.edit_note)).setText(name);
		add.findViewById(R.id.search).performClick();
		ListView list = (ListView) add.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static void send(ChatActivity chat, String text) throws Exception {
		ListView messages = (ListView) chat.findViewById(R.id.list);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		// Waits until the list's last line is the sent text, prefixed the way the chat shows one's
		// own messages.
		waitFor(() -> messages.getAdapter().getCount() > 0
				&& ("我: " + text).equals(messages.getAdapter().getItem(messages.getAdapter().getCount() - 1)));
	}

	static String get(String url) throws Exception {
		// try-with-resources closes the stream once the whole body has been read as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static Intent waitForStarted(Activity activity) throws Exception {
		// peek leaves the intent queued, so the get that follows returns that same intent.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds, while the app's worker threads finish their calls. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 400 rounds with a 50 ms sleep cap the wait at about 20 seconds, plus the time spent
		// idling.
		for (int i = 0; i < 400; i++) {
			// Idling runs the work posted to the main thread, such as callbacks from worker
			// threads, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		// Reached only when the condition never held within the rounds.
		throw new AssertionError("timed out");
	}
}
