/*
 * Starts the application under Robolectric with the stub server running and checks the startup
 * wiring: the application class and its singleton, a writable database and an initialised image
 * loader. It then checks that the launcher intent opens MainActivity, with the home fragment
 * visible and the profile fragment hidden.
 */
package com.easemob.chatuidemo;

import android.content.Intent;

import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.framework.AbstractApp;
import com.fenvavio.highschool.database.DBManager;
import com.fenvavio.highschool.fragment.ArticleFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DemoApplicationTest {

	@Test
	public void appStartsAndTheLauncherShowsTheHomeTab() {
		// Started first so that any request made while the app starts has a server to reach.
		StubServer.ensureStarted();
		assertTrue(RuntimeEnvironment.getApplication() instanceof DemoApplication);
		assertSame(RuntimeEnvironment.getApplication(), AbstractApp.getInstance());
		assertNotNull(DBManager.getInstance().getWritableDB());
		assertTrue(ImageLoader.getInstance().isInited());

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup drives the activity through create, start and resume, so the fragments are
		// attached and their visibility can be checked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("home") instanceof ArticleFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("profile").isHidden());
	}
}
