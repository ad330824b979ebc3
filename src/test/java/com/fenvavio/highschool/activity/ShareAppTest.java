package com.fenvavio.highschool.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvavio.highschool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareAppTest {

	@Test
	public void copyLinkPutsTheAppLinkOnTheClipboard() {
		ShareAppActivity activity = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView copy = (TextView) ((ViewGroup) dialog.findViewById(R.id.below_wrapper)).getChildAt(0);
		assertEquals("复制链接", copy.getText().toString());
		copy.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(activity.getString(R.string.share_app_url), clipboard.getText().toString());
		assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
	}
}
