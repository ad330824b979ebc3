/*
 * Drives three screens under Robolectric against the stub server: picking, cropping and uploading
 * an avatar, the debug screen's data dump, and the public accounts list. Before each test the stub
 * server is started if needed and the stored account info is cleared, so each test sets up its own
 * login. Intents the screens start are captured by the activity shadow and answered by hand with
 * receiveResult. The waitFor and waitForStarted helpers from ChatJobsTest wait until work on other
 * threads has posted its result.
 */
package com.easemob.chatuidemo.activity;

import static com.easemob.chatuidemo.activity.ChatJobsTest.waitFor;
import static com.easemob.chatuidemo.activity.ChatJobsTest.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.model.response.RegisterRep;
import com.easemob.chatuidemo.utils.Controller;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.activity.DebugActivity;
import com.fenvavio.highschool.activity.GongongHaoListActivity;
import com.fenvavio.highschool.activity.SetAvatarActivity;
import com.fenvavio.highschool.user.model.KeFuUser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Set the avatar, dump the app's data, the public accounts list. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensJobsTest {

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		// Without this, an account left logged in by an earlier test would still be in place here.
		Controller.clearAccountInfos();
	}

	@Test
	public void setTheAvatarAndSeeItBoundOnTheStub() throws Exception {
		// rep carries the hx id that is used at the end to read the user back.
		RegisterRep rep = ChatJobsTest.registerAndLogin("137");
		SetAvatarActivity screen = Robolectric.setupActivity(SetAvatarActivity.class);
		screen.findViewById(R.id.from_lib).performClick();
		// The shadow records the started pick activity instead of launching it, so the test must
		// answer it itself.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answering the pick with a content URI makes the screen start the crop activity next.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The crop intent names the file the cropped picture goes to; nothing plays the crop app
		// here, so the test writes a real 64x64 JPEG to that path.
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
		// Clears any started intents still queued from the pick and crop, so waitForStarted sees
		// only the activity started after the upload.
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(R.id.set_avatar).performClick();

		Intent next = waitForStarted(screen);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The server must bind the uploaded icon to this user, and the account manager's stored
		// photo must be the same URL.
		String photo = Controller.getMyUserByHxID(rep.getHxId()).getMyUser().photo;
		assertTrue(photo, photo.startsWith("https://api.example:8081/fenvavio/icons/"));
		assertEquals(photo, AccountManager.getInstance().get("photo"));
	}

	@Test
	public void theDumpWritesTheAppsFiles() throws Exception {
		// A probe file in the app's files directory; the dump has to copy it to
		// wddx/dumpDatas/files under the external files directory.
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "probe.txt").toPath(), "probe".getBytes());
		DebugActivity debug = Robolectric.setupActivity(DebugActivity.class);
		debug.findViewById(R.id.dumpDatas).performClick();
		// The toast is the only sign that the dump finished.
		waitFor(() -> "dump 成功".equals(ShadowToast.getTextOfLatestToast()));
		File dumped = new File(debug.getExternalFilesDir(null), "wddx/dumpDatas/files/probe.txt");
		assertEquals("probe", new String(Files.readAllBytes(dumped.toPath())));
	}

	@Test
	public void thePublicAccountsListShowsTheServiceGroups() throws Exception {
		ChatJobsTest.login("13800000001");
		GongongHaoListActivity screen = Robolectric.setupActivity(GongongHaoListActivity.class);
		// The list is the fragment container's first child, and it fills after a server answer, so
		// the test waits before counting.
		ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.fragment_container)).getChildAt(0);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("在线客服", ((KeFuUser) list.getAdapter().getItem(0)).kefuGroupName);
	}
}
