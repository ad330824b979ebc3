// Stand-in (stubs/sdk) for the Umeng feedback screen: a plain box for the text; "发送" posts it as a form
// (content, from) to the stub server's /v1/feedback (stubs/server) through the app's Network.doHttpPost, then closes.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvavio.highschool.utils.Network;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Umeng's own screen keeps a conversation of feedback and replies, while this one sends a single
 * text and closes once it is sent.
 */
public class FeedbackActivity extends Activity {
	static final String FEEDBACK_URL = "http://api.example:2740/v1/feedback";
	EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("反馈问题");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		content = new EditText(this);
		content.setHint("请输入反馈内容");
		content.setMinLines(5);
		layout.addView(content);
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(content.getText().toString().trim());
			}
		});
		layout.addView(send);
		setContentView(layout);
	}

	void send(final String text) {
		if (text.length() == 0) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				boolean sent = false;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("content", text));
				params.add(new BasicNameValuePair("from", getPackageName()));
				try {
					String reply = Network.doHttpPost(FeedbackActivity.this, FEEDBACK_URL, params);
					sent = reply != null && new JSONObject(reply).optInt("errorCode") == 200;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean ok = sent;
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(FeedbackActivity.this, ok ? "反馈已发送" : "发送失败", Toast.LENGTH_SHORT).show();
						if (ok) {
							finish();
						}
					}
				});
			}
		}).start();
	}
}
