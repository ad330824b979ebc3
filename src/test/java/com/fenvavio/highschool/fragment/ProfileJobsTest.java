package com.fenvavio.highschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.model.response.RegisterRep;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.activity.BaseInfoActivity;
import com.fenvavio.highschool.utils.SchemeUtil;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Jobs 10 and 12: the profile tab's logout, and a base info row saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	@Before
	public void logIn() throws Exception {
		StubServer.ensureStarted();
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
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void baseInfoRowIsSavedOnTheServer() throws Exception {
		assertTrue(SchemeUtil.startScheme(RuntimeEnvironment.getApplication(), SchemeUtil.CONSTANT_SCHEME_BASE_INFO));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity baseInfo = Robolectric.buildActivity(BaseInfoActivity.class, intent).setup().get();
		ViewGroup rows = (ViewGroup) baseInfo.findViewById(R.id.info_wrapper);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.title);
			if (title != null && "邮箱".equals(title.getText().toString())) {
				rows.getChildAt(i).performClick();
			}
		}
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.input)).setText("li.ming@school.example");
		input.findViewById(R.id.confirm).performClick();
		waitFor(() -> "li.ming@school.example".equals(AccountManager.getInstance().get("email")));
		assertEquals("li.ming@school.example", Controller.getMyUserByHxID("hx10001").getMyUser().email);
	}
}
