/*
 * Works out from the intent whether the chat is with a group, then shows the conversation as one
 * text line per message. Loading and sending share one single-thread executor and post their
 * results to the UI thread, so the adapter is only touched there. A sent message is appended
 * without reloading the conversation. onDestroy shuts the executor down, which lets tasks already
 * queued finish.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.database.MyUserManager;
import com.fenvavio.highschool.user.model.MyUser;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The conversation with one user (extra "userId") or one group (extra "chatType"=2 and
 * "groupId"), and a box that sends a text message.
 */
public class ChatActivity extends BaseActivity {
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	private boolean mIsGroup;
	private String mToChatId;
	private EditText mEditText;
	private ArrayAdapter<String> mAdapter;
	/** One thread, so a send shows after the conversation that was loaded before it. */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// A missing chatType, or any value other than 2, means a one-to-one chat.
		mIsGroup = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE) == CHATTYPE_GROUP;
		// The id extra is chosen by chat type; if it is missing, mToChatId is null.
		mToChatId = getIntent().getStringExtra(mIsGroup ? "groupId" : "userId");
		((TextView) findViewById(R.id.title_center_txt)).setText(getChatTitle());
		mEditText = (EditText) findViewById(R.id.et_sendmessage);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
		loadConversation();
	}

	private String getChatTitle() {
		if (mIsGroup) {
			// A group id not in the group list falls through to nameOf, which normally shows the
			// id itself.
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(mToChatId)) {
					return group.getGroupName();
				}
			}
		}
		return nameOf(mToChatId);
	}

	/** The name of a user the app knows (MyUserManager), else the IM id. */
	private static String nameOf(String hxId) {
		MyUser user = MyUserManager.getMyUser(hxId);
		// A null user or an empty name both fall back to the id.
		return user != null && !TextUtils.isEmpty(user.name) ? user.name : hxId;
	}

	private void loadConversation() {
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					final List<EMMessage> messages = EMChatManager.getInstance().getConversation(mToChatId);
					runOnUiThread(new Runnable() {
						public void run() {
							// Clearing first makes a load replace the list rather than add to it.
							mAdapter.clear();
							for (EMMessage message : messages) {
								mAdapter.add(toLine(message));
							}
						}
					});
				} catch (Exception e) {
					// A failed load is only logged, and the list stays as it was.
					e.printStackTrace();
				}
			}
		});
	}

	private String toLine(EMMessage message) {
		// Messages from the current IM user are labelled 我; everyone else goes through nameOf.
		String from = message.getFrom().equals(EMChatManager.getInstance().getCurrentUser()) ? "我" : nameOf(message.getFrom());
		return from + ": " + message.getText();
	}

	/**
	 * Handler of the send button (android:onClick="sendText"). An empty box sends nothing.
	 */
	public void sendText(View view) {
		final String text = mEditText.getText().toString();
		// Whitespace-only text is refused, but the text that is sent keeps its spaces.
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					final EMMessage message = EMChatManager.getInstance().sendTextMessage(mToChatId, mIsGroup, text);
					runOnUiThread(new Runnable() {
						public void run() {
							mAdapter.add(toLine(message));
							// The box is cleared only after a successful send, so a failed send
							// keeps the text for another try.
							mEditText.setText("");
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		mExecutor.shutdown();
		super.onDestroy();
	}
}
