package com.easemob.chatuidemo.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens. onCreate sets no content view, so a subclass may still request window
 * features after super.onCreate.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Handler for a back control declared with android:onClick="back".
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Handler of title_bar's back control (android:onClick="doBack").
	 */
	public void doBack(View view) {
		finish();
	}
}
