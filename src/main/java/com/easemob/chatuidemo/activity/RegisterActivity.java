/*
 * Turns the password-reset screen from ResetPasswdActivity into registration. onCreate relabels
 * the title, button and password hint, and shows the protocol row. submit sends the user name,
 * password and code through Controller.register, and on success records the login with setLogined.
 * onSubmitted then closes with RESULT_OK or shows a failure toast.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chatuidemo.framework.http.NetWorkException;
import com.easemob.chatuidemo.model.response.RegisterRep;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.ToastUtil;
import com.fenvavio.highschool.R;

/**
 * Registering: the reset-password form with its protocol row shown, sent to /v1/register. The new
 * account is logged in, and LoginActivity goes on to complete the profile.
 */
public class RegisterActivity extends ResetPasswdActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This class sets no layout of its own, so the superclass's onCreate must run before the
		// views below are looked up and relabelled.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_center_txt)).setText(R.string.register_title);
		((TextView) findViewById(R.id.register)).setText(R.string.register);
		((EditText) findViewById(R.id.password)).setHint(R.string.input_passwd);
		findViewById(R.id.protocol_warpper).setVisibility(View.VISIBLE);
	}

	@Override
	protected RegisterRep submit(String userName, String passWd, String verifyCode) throws NetWorkException {
		RegisterRep response = Controller.register(userName, passWd, verifyCode);
		// Only a reply whose errno equals STATE_SUCCESS is recorded as the logged-in account; any
		// other reply is still returned unchanged.
		if (response != null && response.getErrno() == Controller.STATE_SUCCESS) {
			// The password is read again from the field and trimmed, rather than taken from
			// passWd, before it goes to setLogined with the reply.
			String password = ((EditText) findViewById(R.id.password)).getText().toString().trim();
			LoginActivity.setLogined(getApplicationContext(), response, password);
		}
		return response;
	}

	@Override
	protected void onSubmitted(RegisterRep response) {
		// Any non-null reply closes the screen with RESULT_OK, whatever its errno; only a null
		// reply shows the failure toast.
		if (response != null) {
			setResult(RESULT_OK);
			finish();
		} else {
			ToastUtil.showToast(getApplicationContext(), getString(R.string.register_failed));
		}
	}
}
