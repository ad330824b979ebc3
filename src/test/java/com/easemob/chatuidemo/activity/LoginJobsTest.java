/*
 * End-to-end Robolectric tests of login and onboarding, run against the stub server. They cover
 * login, registration followed by the role, detail, avatar and subject screens, the teacher
 * variant, password reset, session errors, input errors, a camera photo across recreation and a
 * lost network. The framework doesn't chain the screens: each test takes the intent a screen
 * started and builds the next activity from it with start. It then feeds results back with
 * receiveResult, innermost screen first. setUp clears the account and the Controller cache, so
 * each test starts logged out with an empty cache.
 */
package com.easemob.chatuidemo.activity;

import static com.easemob.chatuidemo.activity.ChatJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.model.response.RegisterRep;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.widget.ChooseItemDialog;
import com.fenvavio.highschool.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Log in, register and complete the profile, reset the password, session errors. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		Controller.clearAccountInfos();
		// Empties the Controller cache that the onboarding screens fill and that the tests read
		// back with getFromCache.
		Controller.clearCaches();
	}

	@Test
	public void loginOpensMainActivity() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The login runs in the background; waitForStarted polls the application's started intents
		// until the next screen appears.
		login(login, "13800000001", "123456");
		Intent next = waitForStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// in place of the main screen that the login was opened from
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("李明", AccountManager.getInstance().getName());
		// The chat SDK must also be logged in, under the account's chat id.
		assertEquals("hx10001", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void registerThenCompleteTheProfile() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.to_register).performClick();
		// The register screen is started for a result, and its intent is kept so the result can be
		// returned to the login screen later.
		Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity register = start(RegisterActivity.class, toRegister);
		register.findViewById(R.id.protocol_desc).performClick();
		Intent toProtocol = shadowOf(register).getNextStartedActivityForResult().intent;
		// The protocol link must open a web view that is shown.
		assertTrue(start(WebViewActivity.class, toProtocol).findViewById(R.id.webview).isShown());
		fillForm(register, "13912345678", "abc123");
		((CheckBox) register.findViewById(R.id.agree_protocol)).setChecked(true);
		register.findViewById(R.id.register).performClick();
		// The register screen finishes once the background registration succeeds.
		waitFor(register::isFinishing);

		// RESULT_OK from registration makes the login screen start the role choice next.
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
		Intent toRole = shadowOf(login).getNextStartedActivityForResult().intent;
		ChooseRoleActivity role = start(ChooseRoleActivity.class, toRole);
		role.findViewById(R.id.item1).performClick();
		Intent toDetail = shadowOf(role).getNextStartedActivityForResult().intent;
		DetailInfoActivity detail = start(DetailInfoActivity.class, toDetail);
		((EditText) detail.findViewById(R.id.et_name)).setText("张三");
		detail.findViewById(R.id.subject_wrapper).performClick();
		pick(0); // 文科
		detail.findViewById(R.id.sex_wrapper).performClick();
		pick(0); // 女
		// Location is picked in three dialogs in turn, each opened by the previous pick.
		detail.findViewById(R.id.location_wrapper).performClick();
		pick(0); // 北京市
		pick(0); // 北京市
		pick(0); // 海淀区
		// The district dialog is kept so the wait below can tell when the high-school dialog,
		// loaded in the background, has replaced it.
		Dialog districts = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.high_school_wrapper).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != districts && ShadowDialog.getLatestDialog() instanceof ChooseItemDialog);
		pick(1); // 北京大学附属中学
		((EditText) detail.findViewById(R.id.et_email)).setText("zhangsan@example.com");
		detail.findViewById(R.id.next).performClick();
		Intent toHead = shadowOf(detail).getNextStartedActivityForResult().intent;
		ChooseHeadActivity head = start(ChooseHeadActivity.class, toHead);
		head.findViewById(R.id.from_album).performClick();
		Intent toAlbum = shadowOf(head).getNextStartedActivityForResult().intent;
		// A 300×200 PNG written to the cache dir is returned as the album result; registering its
		// stream lets the content resolver open that URI.
		File picture = new File(head.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(head.getContentResolver()).registerInputStream(Uri.fromFile(picture), new FileInputStream(picture));
		shadowOf(head).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		head.findViewById(R.id.next).performClick();
		// The subject screen is started only after background work, so the test polls for it
		// instead of reading it at once.
		waitFor(() -> shadowOf(head).peekNextStartedActivityForResult() != null);
		Intent toSubjects = shadowOf(head).getNextStartedActivityForResult().intent;
		submitWithSubject(toSubjects);

		// Results go back from the innermost screen outward; each screen must finish on RESULT_OK,
		// and the login screen then starts MainActivity.
		shadowOf(head).receiveResult(toSubjects, Activity.RESULT_OK, null);
		shadowOf(detail).receiveResult(toHead, Activity.RESULT_OK, null);
		shadowOf(role).receiveResult(toDetail, Activity.RESULT_OK, null);
		assertTrue("head", head.isFinishing());
		assertTrue("detail", detail.isFinishing());
		assertTrue("role", role.isFinishing());
		shadowOf(login).receiveResult(toRole, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// Logging in again returns the profile stored on the server, so each field the screens
		// collected can be checked there.
		RegisterRep stored = Controller.login("13912345678", CommonUtils.encodeKeyValue("abc123"));
		assertEquals("张三", stored.getName());
		assertEquals("0", stored.getUserType());
		assertEquals("北京市海淀区", stored.getRegion());
		assertEquals("北京大学附属中学", stored.getHighSchool());
		assertEquals("zhangsan@example.com", stored.getEmail());
		assertEquals("数学类", stored.getFavorite_subjects());
		assertEquals(1, stored.getGender());
		assertEquals(0, stored.subject);
		// The photo field holds a server path, so only its avatar folder is checked.
		assertTrue(stored.getPhoto(), stored.getPhoto().contains("highschool/avatar/"));
		assertEquals("张三", AccountManager.getInstance().getName());
	}

	@Test
	public void aUniversityAccountCompletesTheTeacherProfile() throws Exception {
		String phone = "13912340002";
		// The account is set up directly: registered, given the university-teacher type through
		// updateInfo, then cleared locally so that the UI login starts from scratch.
		RegisterRep rep = Controller.register(phone, CommonUtils.encodeKeyValue("abc123"), Controller.getVerifyCode(phone).getCode());
		AccountManager.getInstance().setLoginedUserInfo(rep, "abc123");
		Bundle type = new Bundle();
		type.putString("userType", AccountManager.ROLE_UNI_TEACHER);
		Controller.updateInfo(type);
		Controller.clearAccountInfos();

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login(login, phone, "abc123");
		Intent toRole = waitForStarted();
		// With that type, the login routes to the teacher role screen instead of the main screen.
		assertEquals(ChooseRoleForTeacherActivity.class.getName(), toRole.getComponent().getClassName());
		ChooseRoleForTeacherActivity role = start(ChooseRoleForTeacherActivity.class, toRole);
		role.findViewById(R.id.item2).performClick(); // 大学生
		DetailInfoForTeacherActivity detail = start(DetailInfoForTeacherActivity.class, shadowOf(role).getNextStartedActivityForResult().intent);
		((EditText) detail.findViewById(R.id.et_name)).setText("李四");
		detail.findViewById(R.id.university_wrapper).performClick();
		pick(1); // 北京大学招生办
		detail.findViewById(R.id.department_wrapper).performClick();
		pick(2); // 广东招生组
		((EditText) detail.findViewById(R.id.et_email)).setText("lisi@example.com");
		detail.findViewById(R.id.next).performClick();
		ChooseHeadActivity head = start(ChooseHeadActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
		head.findViewById(R.id.next).performClick(); // no picture
		submitWithSubject(shadowOf(head).getNextStartedActivityForResult().intent);

		RegisterRep stored = Controller.login(phone, CommonUtils.encodeKeyValue("abc123"));
		assertEquals("李四", stored.getName());
		// The role picked on the teacher screen replaces the teacher type set earlier.
		assertEquals(AccountManager.ROLE_UNI_STUDENT, stored.getUserType());
		assertEquals("北京大学招生办", stored.getUniversity());
		assertEquals("广东招生组", stored.getDepartment());
		assertEquals("lisi@example.com", stored.getEmail());
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		String phone = "13912340001";
		Controller.register(phone, CommonUtils.encodeKeyValue("old123"), Controller.getVerifyCode(phone).getCode());
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.to_reset_passwd).performClick();
		ResetPasswdActivity reset = start(ResetPasswdActivity.class, shadowOf(login).getNextStartedActivity());
		fillForm(reset, phone, "new456");
		// The reset form reuses the register button's id for its submit button.
		reset.findViewById(R.id.register).performClick();
		waitFor(reset::isFinishing);

		login(login, phone, "new456");
		// the new account has no details yet, so the profile completion opens
		assertEquals(ChooseRoleActivity.class.getName(), waitForStarted().getComponent().getClassName());
		// The login counts as logged in but without profile details.
		assertTrue(AccountManager.getInstance().isLoginWithoutInfo());
	}

	@Test
	public void sessionErrors() throws Exception {
		// 1004: the account is not approved yet
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login(login, "13800000004", "123456");
		Intent next = waitForStarted();
		assertEquals(InvalidAccountActivity.class.getName(), next.getComponent().getClassName());
		InvalidAccountActivity invalid = start(InvalidAccountActivity.class, next);
		invalid.findViewById(R.id.login).performClick();
		// The login button finishes the invalid-account screen and starts the login screen.
		assertTrue(invalid.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(invalid).getNextStartedActivity().getComponent().getClassName());

		// 1002: a token the server does not know clears the account and leads to the login
		AccountManager.getInstance().setUid("10001");
		AccountManager.getInstance().setToken("unknown");
		ChooseInterestedSubjectActivity subjects = Robolectric.setupActivity(ChooseInterestedSubjectActivity.class);
		ListView list = subjects.findViewById(R.id.listview);
		// Picks the first subject so that next has something to submit.
		list.getAdapter().getView(0, null, list).performClick();
		subjects.findViewById(R.id.next).performClick();
		next = waitForStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(AccountManager.getInstance().isLogin());
		// The subject screen itself stays open; only a login screen is started on top of it.
		assertFalse(subjects.isFinishing());
	}

	@Test
	public void wrongInputIsToldAndTheScreenStays() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login(login, "13800000001", "wrong1");
		waitFor(() -> ShadowToast.showedToast("手机号或密码错误"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(AccountManager.getInstance().isLogin());

		DetailInfoActivity detail = Robolectric.setupActivity(DetailInfoActivity.class);
		detail.findViewById(R.id.next).performClick();
		// The name check needs no network, so one idle of the main looper is enough for the toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(detail.getString(R.string.name_not_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());

		ResetPasswdActivity reset = Robolectric.setupActivity(ResetPasswdActivity.class);
		((EditText) reset.findViewById(R.id.username)).setText("13800000001");
		((EditText) reset.findViewById(R.id.input_verify_code)).setText("000000");
		((EditText) reset.findViewById(R.id.password)).setText("new456");
		((EditText) reset.findViewById(R.id.confirm_password)).setText("new456");
		reset.findViewById(R.id.register).performClick();
		// The stub rejects the code, so the toast appears and the reset screen stays.
		waitFor(() -> ShadowToast.showedToast("手机验证码错误！"));
		assertFalse(reset.isFinishing());
	}

	@Test
	public void aCameraPhotoOutlivesTheScreenBeingRecreated() throws Exception {
		ActivityController<ChooseHeadActivity> head = Robolectric.buildActivity(ChooseHeadActivity.class).setup();
		head.get().onActivityResult(2, Activity.RESULT_OK, null); // the camera wrote nothing
		assertNull(Controller.getFromCache("photo_local"));
		// The file name and the external cache dir are where the screen reads the camera output
		// from.
		File photo = new File(head.get().getExternalCacheDir(), "tempHeapPic.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		head.recreate(); // while the camera app is open
		head.get().onActivityResult(2, Activity.RESULT_OK, null);
		// After recreation, the same result finds the file and caches its local path, so the
		// photo's location must outlive the rebuilt screen.
		assertTrue(new File(Controller.getFromCache("photo_local")).isFile());
	}

	@Test
	public void aLostNetworkKeepsTheScreenAndWhatWasEntered() throws Exception {
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		Controller.putToCache("name", "张三");
		ChooseInterestedSubjectActivity subjects = Robolectric.setupActivity(ChooseInterestedSubjectActivity.class);
		ListView list = subjects.findViewById(R.id.listview);
		list.getAdapter().getView(3, null, list).performClick();
		network.setDefaultNetworkActive(false); // lost while the profile is sent
		subjects.findViewById(R.id.next).performClick();
		// Waits for the progress dialog to close after the failed send.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(subjects.isFinishing());
		// What was entered stays in the cache, ready for a retry.
		assertEquals("张三", Controller.getFromCache("name"));

		// With no active network info at all, asking for a code leaves the button enabled for
		// another try.
		network.setActiveNetworkInfo(null);
		ResetPasswdActivity reset = Robolectric.setupActivity(ResetPasswdActivity.class);
		((EditText) reset.findViewById(R.id.username)).setText("13800000001");
		reset.findViewById(R.id.bt_get_verify_code).performClick();
		assertTrue(reset.findViewById(R.id.bt_get_verify_code).isEnabled());
	}

	/** Fills the register form, the verify code as the server sends it. */
	private static void fillForm(ResetPasswdActivity activity, String phone, String password) throws Exception {
		((EditText) activity.findViewById(R.id.username)).setText(phone);
		activity.findViewById(R.id.bt_get_verify_code).performClick();
		final EditText code = activity.findViewById(R.id.input_verify_code);
		// Polls until the code field holds six characters, filled in by the screen when the stub's
		// reply arrives.
		waitFor(() -> code.length() == 6);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		((EditText) activity.findViewById(R.id.confirm_password)).setText(password);
	}

	/** Picks 数学类 and another subject, removes the other by its chip and submits the collected profile. */
	private static void submitWithSubject(Intent toSubjects) throws Exception {
		ChooseInterestedSubjectActivity subjects = start(ChooseInterestedSubjectActivity.class, toSubjects);
		ListView list = subjects.findViewById(R.id.listview);
		// Picks rows 3 and 4, then clicks child 1 of the prompt group to remove the second pick by
		// its chip, leaving only 数学类 to submit.
		list.getAdapter().getView(3, null, list).performClick(); // 数学类
		list.getAdapter().getView(4, null, list).performClick();
		((ViewGroup) subjects.findViewById(R.id.prompt)).getChildAt(1).performClick();
		subjects.findViewById(R.id.next).performClick();
		waitFor(subjects::isFinishing);
	}

	private static void login(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.username)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Builds the screen from a copy, so the intent the test keeps for receiveResult isn't the
		// one the started screen holds.
		return Robolectric.buildActivity(type, new Intent(intent)).setup().get();
	}

	/** Picks an item of the dialog on top. */
	private static void pick(int position) {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.choose_item_list);
		// performItemClick needs a row view, so one is built from the adapter; the position is
		// also passed as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static Intent waitForStarted() throws Exception {
		// The one-element array keeps the intent the lambda took, because getNextStartedActivity
		// removes it and can't simply be called again.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}
}
