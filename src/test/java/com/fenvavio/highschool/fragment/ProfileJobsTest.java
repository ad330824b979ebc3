/*
 * Drives the profile tab's jobs end to end under Robolectric against the stub server, with a fresh
 * login before each test. Logging out must clear the local account, the extra data and the IM
 * user, then open the login screen. Editing the email row must reach the server's copy of user
 * hx10001. An avatar save that fails offline must keep the old photo, and the retry must store a
 * new one. The remaining tests cover avatar download retries, avatar size URLs and copying the
 * share link.
 */
package com.fenvavio.highschool.fragment;

import static com.easemob.chatuidemo.activity.ChatJobsTest.login;
import static com.easemob.chatuidemo.activity.ChatJobsTest.openScheme;
import static com.easemob.chatuidemo.activity.ChatJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.ChooseHeadActivity;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.utils.Controller;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.activity.BaseInfoActivity;
import com.fenvavio.highschool.activity.ShareAppActivity;
import com.fenvavio.highschool.user.model.ExtraData;
import com.fenvavio.highschool.utils.AvatarUtils;
import com.fenvavio.highschool.utils.SchemeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The profile tab's logout, a new avatar, a base info row saved on the server, sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	@Before
	public void logIn() throws Exception {
		// The stub server has to be up before login, since the login goes through it.
		StubServer.ensureStarted();
		login("13800000001");
	}

	@Test
	public void logoutClearsTheAccountAndOpensLogin() throws Exception {
		// Sets non-null extra data first, so the later assertNull shows that the logout cleared it
		// rather than that it was never set.
		AccountManager.getInstance().setExtraData(new ExtraData());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_profile).performClick();
		// Runs the work posted by the tab switch so the profile views, including the exit button,
		// exist before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		TextView exit = (TextView) main.findViewById(R.id.exit);
		assertEquals(main.getString(R.string.button_logout), exit.getText().toString());
		exit.performClick();
		// The logout completes asynchronously; the activity only finishes once it has done so, so
		// waiting here keeps the assertions below from racing it.
		waitFor(main::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AccountManager.getInstance().isLogin());
		assertNull(AccountManager.getInstance().getExtraData());
		// The IM stub's logout sets its current user to null, so this proves the IM logout was
		// called.
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void baseInfoRowIsSavedOnTheServer() throws Exception {
		BaseInfoActivity baseInfo = openScheme(SchemeUtil.CONSTANT_SCHEME_BASE_INFO, BaseInfoActivity.class);
		ViewGroup rows = (ViewGroup) baseInfo.findViewById(R.id.info_wrapper);
		// Rows without a title view are skipped by the null check; the email row is matched by its
		// visible title 邮箱.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.title);
			if (title != null && "邮箱".equals(title.getText().toString())) {
				rows.getChildAt(i).performClick();
			}
		}
		// The row click opens the input dialog; the test relies on it being the latest dialog
		// shown.
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.input)).setText("li.ming@school.example");
		input.findViewById(R.id.confirm).performClick();
		waitFor(() -> "li.ming@school.example".equals(AccountManager.getInstance().get("email")));
		// Reads the server's record of hx10001, so this checks the save reached the server and was
		// not only kept locally.
		assertEquals("li.ming@school.example", Controller.getMyUserByHxID("hx10001").getMyUser().email);
	}

	@Test
	public void avatarPickedFromTheAlbumIsUploadedAndSaved() throws Exception {
		ChooseHeadActivity head = openScheme(ChooseHeadActivity.createScheme(ChooseHeadActivity.FROM_PROFILE), ChooseHeadActivity.class);
		head.findViewById(R.id.from_album).performClick();
		// The album intent is kept so that receiveResult below can answer the very request the
		// activity made.
		Intent toAlbum = shadowOf(head).getNextStartedActivityForResult().intent;
		File picture = new File(head.getCacheDir(), "new_head.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Registers the file's stream with the shadow content resolver so the app can open the
		// picked Uri as a real picker would deliver it.
		shadowOf(head.getContentResolver()).registerInputStream(Uri.fromFile(picture), new FileInputStream(picture));
		shadowOf(head).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		String old = AccountManager.getInstance().get("photo");
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) head.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With the network down, the first save must fail without touching the stored photo or
		// closing the screen.
		network.setDefaultNetworkActive(false); // lost while the avatar is saved
		head.findViewById(R.id.next).performClick();
		// The save shows a dialog while it runs; once that dialog is dismissed, the failed attempt
		// has ended.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(head.isFinishing());
		assertEquals(old, AccountManager.getInstance().get("photo"));
		network.setDefaultNetworkActive(true);
		head.findViewById(R.id.next).performClick();
		waitFor(head::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(head).getResultCode());
		String photo = AccountManager.getInstance().get("photo");
		// The stored photo URL must contain the avatar key of user 10001, which has the form
		// highschool/avatar/10001-…; the message shows the actual URL.
		assertTrue(photo, photo.contains("highschool/avatar/10001-"));
		assertEquals(photo, Controller.getMyUserByHxID("hx10001").getMyUser().photo);
	}

	@Test
	public void avatarIsDownloadedAgainAfterAFailedDownload() throws Exception {
		File avatar = RuntimeEnvironment.getApplication().getFileStreamPath("avatar_image_" + DemoApplication.getInstance().getUserName());
		// This first download targets a missing picture. The second one must still run afterwards,
		// so a failed download must not block later ones.
		AvatarUtils.downloadAvatar("http://api.example:2740/pic/missing.png", null);
		AvatarUtils.downloadAvatar("http://api.example:2740/pic/4a90d9.png", null);
		// The test passes once the avatar file has any bytes.
		waitFor(() -> avatar.length() > 0);
	}

	@Test
	public void avatarUrlWithoutExtensionGetsTheSizeAtItsEnd() {
		// A URL that already ends in _150 has that size replaced, giving …_320. A URL with no size
		// suffix and no extension, such as …/10001-5, gets _320 appended.
		assertEquals("http://api.example:2740/pic/4a90d9_320", AvatarUtils.getAvatarUrlByResolution("http://api.example:2740/pic/4a90d9_150", 320));
		assertEquals("http://xlschool.oss-cn-beijing.aliyuncs.com/highschool/avatar/10001-5_320",
				AvatarUtils.getAvatarUrlByResolution("http://xlschool.oss-cn-beijing.aliyuncs.com/highschool/avatar/10001-5", 320));
	}

	@Test
	public void shareDialogCopiesTheAppLink() {
		ShareAppActivity share = openScheme(SchemeUtil.CONSTANT_SCHEME_SHARE_APP, ShareAppActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The copy action is the first child of the dialog's lower row, labelled 复制链接 (copy link).
		TextView copy = (TextView) ((ViewGroup) dialog.findViewById(R.id.below_wrapper)).getChildAt(0);
		assertEquals("复制链接", copy.getText().toString());
		copy.performClick();
		// Runs the click's posted work before the clipboard and the toast are read.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(share.getString(R.string.share_app_url), clipboard.getText().toString());
		// The toast text 链接已复制 means the link was copied.
		assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
	}
}
