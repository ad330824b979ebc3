package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvavio.highschool.R;

/**
 * A screen in dialog style (see the manifest) that shows the string extra "msg".
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
	}

	public void ok(View view) {
		finish();
	}
}
