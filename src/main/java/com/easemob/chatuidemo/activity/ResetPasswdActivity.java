/*
 * Resets a password from a phone number, a new password typed twice and a verification code,
 * reusing the registration layout with its texts changed and its protocol row hidden. Asking for a
 * code runs GetVerifyCodeTask, which starts a 60-second countdown on the disabled request button
 * and fills the code field if the server returns a code. Submitting validates the form, then
 * ResetPwdTask calls submit on a background thread and hands the response, or null on failure, to
 * onSubmitted on the UI thread. Because submit and onSubmitted are protected, a subclass can
 * change the request and the outcome while keeping this flow. onDestroy cancels both tasks and the
 * timer.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.framework.http.NetWorkException;
import com.easemob.chatuidemo.model.response.RegisterRep;
import com.easemob.chatuidemo.model.response.VerifyCodeResponse;
import com.easemob.chatuidemo.task.BlockUITask;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.FileUtil;
import com.easemob.chatuidemo.utils.LogUtil;
import com.easemob.chatuidemo.utils.ToastUtil;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.utils.ResponseUtils;
import com.fenvavio.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResetPasswdActivity extends BaseActivity implements View.OnClickListener {
	public static final String USER_NOT_CPMPLETE = "user_not_complete";
	private EditText userNameEditText;
	private EditText passwordEditText;
	private EditText confirmPwdEditText;
	private EditText mEtVerifyCode;
	private AccountManager mAccountManager;
	/**
	 * Last submit task, kept so onDestroy can cancel it.
	 */
	private AsyncTask mSubmitTask;

	private CheckBox mAgreeCheckBox;
	private TextView mTvGetVerifyCode;
	/**
	 * Last code request; a new request cancels the previous one first.
	 */
	private AsyncTask mGetVerifyCodeTask;
	/**
	 * Countdown that re-enables the code button; created in GetVerifyCodeTask.onPreExecute.
	 */
	private CountDownTimer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findViewById(R.id.title_back_wrapper).setOnClickListener(this);
		((TextView) findViewById(R.id.title_center_txt)).setText(R.string.reset_passwd_title);
		((TextView) findViewById(R.id.register)).setText(R.string.reset_passwd);
		// With the protocol row gone, the agreement check in register does not block here.
		findViewById(R.id.protocol_warpper).setVisibility(View.GONE);
		userNameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		passwordEditText.setHint(R.string.input_new_passwd);
		confirmPwdEditText = (EditText) findViewById(R.id.confirm_password);
		mEtVerifyCode = (EditText) findViewById(R.id.input_verify_code);
		mAgreeCheckBox = (CheckBox) findViewById(R.id.agree_protocol);
		mAccountManager = AccountManager.getInstance();
		mTvGetVerifyCode = (TextView) findViewById(R.id.bt_get_verify_code);
	}

	/**
	 * 获取验证码
	 *
	 * @param view
	 */
	public void getVerifyCode(View view) {
		String username = userNameEditText.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			ToastUtil.showToast(getApplicationContext(), "用户名不能为空！");
			userNameEditText.requestFocus();
			return;
		} else if (!username.matches("\\d{10,15}")) {
			ToastUtil.showToast(getApplicationContext(), getString(R.string.wrong_account));
			userNameEditText.requestFocus();
			return;
		}
		if (mGetVerifyCodeTask != null) {
			// cancel(true) interrupts a request still in flight, so only the newest one reaches
			// onPostExecute.
			mGetVerifyCodeTask.cancel(true);
		}
		GetVerifyCodeTask task = new GetVerifyCodeTask();
		task.phoneNumber = username;
		mGetVerifyCodeTask = task;
		// The button stays disabled until the countdown ends, or until onPreExecute finds no
		// network.
		mTvGetVerifyCode.setEnabled(false);
		mTvGetVerifyCode.setTextColor(getResources().getColor(R.color.txt_hint));
		CommonUtils.execute(task);
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast; the
	 * empty-field checks run before the format checks, so a blank field is reported as blank
	 * rather than malformed.
	 */
	public void register(View view) {
		String username = userNameEditText.getText().toString().trim();
		String pwd = passwordEditText.getText().toString().trim();
		String confirmPwd = confirmPwdEditText.getText()
				.toString().trim();
		String verifyCode = mEtVerifyCode.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			ToastUtil.showToast(getApplicationContext(), "用户名不能为空！");
			userNameEditText.requestFocus();
			return;
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast(getApplicationContext(), "密码不能为空！");
			passwordEditText.requestFocus();
			return;
		} else if (TextUtils.isEmpty(confirmPwd)) {
			ToastUtil.showToast(getApplicationContext(), "确认密码不能为空！");
			confirmPwdEditText.requestFocus();
			return;
		} else if (!pwd.equals(confirmPwd)) {
			ToastUtil.showToast(getApplicationContext(), "两次输入的密码不一致，请重新输入！");
			return;
		} else if (TextUtils.isEmpty(verifyCode)) {
			ToastUtil.showToast(getApplicationContext(), "验证码不能为空！");
			mEtVerifyCode.requestFocus();
			return;
		}

		// Only enforced when the protocol row is visible, which onCreate of this activity
		// prevents.
		if (findViewById(R.id.protocol_warpper).getVisibility() == View.VISIBLE && !mAgreeCheckBox.isChecked()) {
			ToastUtil.showToast(getApplicationContext(), "确认同意用户协议！");
			return;
		}
		if (!username.matches("\\d{10,15}")) {
			ToastUtil.showToast(getApplicationContext(),
					getString(R.string.wrong_account));
			userNameEditText.requestFocus();
			return;
		} else if (!pwd.matches("\\w{6,30}")) {
			ToastUtil.showToast(getApplicationContext(),
					getString(R.string.wrong_passwd_format));
			passwordEditText.requestFocus();
			return;
		}
		ResetPwdTask task = new ResetPwdTask(this,"正在重置...",true);
		task.userName = username;
		// The task receives only the encoded form of the password, not the typed text.
		task.passWd = CommonUtils.encodeKeyValue(pwd);
		task.verifyCode = verifyCode;
		mSubmitTask = task;
		CommonUtils.execute(task);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_wrapper:
				this.finish();
				break;
			case R.id.protocol_desc:
				String url = "http://www.university.example/news_view.asp?id=825";
				// Offline: show the bundled copy of the page from the cache dir
				if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
					// The asset is copied to the cache dir on every offline tap, overwriting the
					// previous copy; if copying throws, url keeps the online address.
					try {
						InputStream is = getAssets().open(
								"peking_zhaosheng.html");
						File out = new File(getCacheDir(),
								"peking_zhaosheng.html");
						FileOutputStream fos = new FileOutputStream(out);
						FileUtil.transfer(is, fos);
						FileUtil.closeStream(is);
						FileUtil.closeStream(fos);
						url = "file://" + out.getAbsolutePath();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				startActivity(WebViewActivity.createIntent(this, url));
				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSubmitTask != null) {
			// cancel(false) lets running background work finish, but AsyncTask then calls
			// onCancelled instead of onPostExecute, so no result reaches the destroyed activity.
			mSubmitTask.cancel(false);
		}
		if (mTimer != null) {
			// Stops ticks that would otherwise keep updating the button after destroy.
			mTimer.cancel();
		}
		if (mGetVerifyCodeTask != null) {
			mGetVerifyCodeTask.cancel(false);
		}
	}

	/**
	 * Blocking task built with the message shown while it runs and needNet true; userName, passWd
	 * and verifyCode must be set before execute.
	 */
	class ResetPwdTask extends BlockUITask {
		public ResetPwdTask(Activity activity, String msg, boolean needNet) {
			super(activity, msg, needNet);
		}

		private String userName;
		private String passWd;
		private String verifyCode;
		/**
		 * Written on the background thread and read in onPostExecute on the UI thread, hence
		 * volatile; stays false unless errno equals Controller.STATE_SUCCESS.
		 */
		private volatile boolean submitSucceeded;

		@Override
		protected Object doInBackground(Void... params) {
			RegisterRep response = null;
			try {
				response = submit(userName,
						passWd, verifyCode);
				Log.i("ResetPasswdActivity", "ResetPasswd     response.getErrno() ="+response.getErrno());
				// Success is recorded before checkResponse, so if that check throws the flag keeps
				// its value; the response is returned either way.
				if (response.getErrno() == Controller.STATE_SUCCESS) {
					submitSucceeded = true;
				}
				ResponseUtils.checkResponse(response);
			} catch (NetWorkException e) {
				LogUtil.e(e);
				Controller.processNetWorkException(e);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A non-null response with a failing errno still counts as failure, so onSubmitted
			// gets null.
			onSubmitted(result != null && submitSucceeded ? (RegisterRep) result : null);
		}
	}

	/**
	 * Sends the form; RegisterActivity sends it to /v1/register instead.
	 */
	protected RegisterRep submit(String userName, String passWd, String verifyCode) throws NetWorkException {
		return Controller.resetPwd(userName, passWd, verifyCode);
	}

	/**
	 * The answer when it succeeded, null otherwise.
	 */
	protected void onSubmitted(RegisterRep response) {
		// Success closes the screen; failure keeps the form filled for another try.
		if (response != null) {
			ToastUtil.showToast(getApplicationContext(), "密码重置成功");
			finish();
		} else {
			ToastUtil.showToast(getApplicationContext(), "密码重置失败...");
		}
	}

	class GetVerifyCodeTask extends AsyncTask<Void, Void, String> {
		private String phoneNumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				// Cancelling before the background step starts means no request is sent without a
				// network.
				cancel(true);
				// No timer starts, so the button is enabled again here.
				mTvGetVerifyCode.setEnabled(true);
				mTvGetVerifyCode.setTextColor(getResources().getColor(R.color.txt_black));
				ToastUtil.showToast(getApplicationContext(),
						getString(R.string.network_unavailable));
			} else {
				// Runs 60000 ms with a tick each 1000 ms; onTick shows whole seconds left, so
				// 59500 ms left displays 59 because integer division drops the remainder.
				mTimer = new CountDownTimer(60000L, 1000L) {
					@Override
					public void onTick(long millisUntilFinished) {
						long left = millisUntilFinished / 1000;
						mTvGetVerifyCode.setText(String.format(
								getString(R.string.register_requery), "" + left));
					}

					@Override
					public void onFinish() {
						// Restores the enabled state, black text and original label once the
						// minute is up.
						mTvGetVerifyCode.setEnabled(true);
						mTvGetVerifyCode.setTextColor(getResources().getColor(R.color.txt_black));
						mTvGetVerifyCode.setText(R.string.register_get_verify_code);
					}
				};
				mTimer.start();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				VerifyCodeResponse response = Controller.getVerifyCode(phoneNumber);
				// A code in the response is returned so onPostExecute puts it into the field;
				// every other outcome returns null.
				if (response != null && !TextUtils.isEmpty(response.getCode())) {
					return response.getCode();
				} else if (response != null && !TextUtils.isEmpty(response.getErrMsg())) {
					ToastUtil.showToast(getApplicationContext(), response.getErrMsg());
				}
			} catch (NetWorkException e) {
				LogUtil.e(e);
				Controller.processNetWorkException(e);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty result leaves whatever the user typed in the code field.
			if (!TextUtils.isEmpty(result)) {
				mEtVerifyCode.setText(result);
			}
		}
	}
}
