/*
 * Checks the two fields, then runs LoginTask, which sends the phone and the encoded password from
 * a worker thread and on success stores the account and starts the IM login. Back on the UI
 * thread, onLogined routes by the stored account, either to a profile screen for a result or
 * straight to MainActivity. Registration and profile completion return through onActivityResult,
 * where only RESULT_OK goes on; a cancelled child leaves the user on this screen.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.framework.http.NetWorkException;
import com.easemob.chatuidemo.model.response.RegisterRep;
import com.easemob.chatuidemo.task.BlockUITask;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.LogUtil;
import com.easemob.chatuidemo.utils.ToastUtil;
import com.fenvavio.highschool.R;

/**
 * Log in with the phone number and the password. An account that lacks its details completes the
 * profile first (ChooseRoleForTeacherActivity or ChooseRoleActivity), then MainActivity opens, in
 * place of the one below if there is one.
 * Registering (RegisterActivity) leads here with the new account logged in.
 */
public class LoginActivity extends BaseActivity {

	private static final int REQUEST_COMPLETE_INFO = 1;
	private static final int REQUEST_REGISTER = 2;

	private EditText mEtPhone;
	private EditText mEtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.title_center_txt)).setText(R.string.login);
		mEtPhone = (EditText) findViewById(R.id.username);
		mEtPassword = (EditText) findViewById(R.id.password);
		// Prefills the last account name so a returning user only types the password.
		mEtPhone.setText(AccountManager.getInstance().getLastAccountName());
	}

	public void login(View view) {
		String phone = mEtPhone.getText().toString().trim();
		// Both fields are trimmed, so spaces around the password are not sent.
		String password = mEtPassword.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(getApplicationContext(), getString(R.string.input_phone));
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast(getApplicationContext(), getString(R.string.input_passwd));
		} else {
			CommonUtils.execute(new LoginTask(this, phone, password));
		}
	}

	public void register(View view) {
		startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
	}

	public void resetPasswd(View view) {
		startActivity(new Intent(this, ResetPasswdActivity.class));
	}

	/**
	 * Keeps the account that a login or a registration answered, then logs in to IM with the
	 * stored hx password (as DemoApplication does at start), whose callback loads the IM data.
	 * Runs on a worker thread.
	 */
	static void setLogined(final Context context, RegisterRep rep, String password) {
		AccountManager manager = AccountManager.getInstance();
		manager.setLoginedUserInfo(rep, password);
		// The hx password is read after setLoginedUserInfo has run, so it reflects whatever that
		// call saved.
		EMChatManager.getInstance().login(rep.getHxId(), manager.get(AccountManager.SP_HX_PASSWORD), new EMCallBack() {
			@Override
			public void onSuccess() {
				Controller.loadIMDataWhenStart(context);
			}

			@Override
			public void onError(int code, String message) {
				// An IM failure is only logged; nothing here undoes the app login already stored.
				LogUtil.i("IM login failed: " + message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void onLogined() {
		AccountManager manager = AccountManager.getInstance();
		if (manager.isLoginWithoutInfo()) {
			// The role screen depends on the stored user type as isUniversityRole judges it.
			Class<?> next = AccountManager.isUniversityRole(manager.getUserType()) ? ChooseRoleForTeacherActivity.class : ChooseRoleActivity.class;
			startActivityForResult(new Intent(this, next), REQUEST_COMPLETE_INFO);
		} else {
			// CLEAR_TOP reuses a MainActivity already in the task and closes whatever is above it;
			// finishing keeps the login screen out of the back stack.
			startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_REGISTER) {
			// A registration takes the same route as a login, including the check for missing
			// details.
			onLogined();
		} else if (requestCode == REQUEST_COMPLETE_INFO) {
			// Profile completed, so MainActivity opens without checking isLoginWithoutInfo again.
			startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}
	}

	class LoginTask extends BlockUITask {
		private final String phone;
		private final String password;

		LoginTask(Activity activity, String phone, String password) {
			super(activity, activity.getString(R.string.logining), true);
			this.phone = phone;
			this.password = password;
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				// The password is encoded for the request, while the plain one is passed on to
				// setLogined.
				RegisterRep rep = Controller.login(phone, CommonUtils.encodeKeyValue(password));
				// The account is kept only when errno is a success; any other answer is still
				// returned so that onPostExecute can report it.
				if (rep != null && rep.getErrno() == Controller.STATE_SUCCESS) {
					setLogined(getApplicationContext(), rep, password);
				}
				return rep;
			} catch (NetWorkException e) {
				LogUtil.e(e);
				// A network failure falls through to return null, which onPostExecute shows as a
				// failed login.
				Controller.processNetWorkException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			RegisterRep rep = (RegisterRep) result;
			// Three outcomes: null from a network failure or an empty answer shows a toast, an
			// error errno goes to processError, and success routes through onLogined.
			if (rep == null) {
				ToastUtil.showToast(getApplicationContext(), getString(R.string.login_failed));
			} else if (rep.getErrno() != Controller.STATE_SUCCESS) {
				Controller.processError(rep);
			} else {
				onLogined();
			}
		}
	}
}
