/*
 * The search runs in a BlockUITask: doInBackground queries by name and parses the JSON, and
 * onPostExecute hands the users to the adapter and refreshes the list. Any exception from the
 * query or the parsing ends the loop and yields only the users parsed so far, possibly none.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.task.BlockUITask;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.adapter.SearchUserResultAdapter;
import com.fenvavio.highschool.user.model.MyUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Add a friend (wddx://add_contact): searches users by name and lists them with
 * SearchUserResultAdapter, whose rows add the user or open UserInfoActivity.
 */
public class AddContactActivity extends BaseActivity {
	private EditText mEditText;
	private SearchUserResultAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		((TextView) findViewById(R.id.title_center_txt)).setText(R.string.add_contact_title);
		mEditText = (EditText) findViewById(R.id.edit_note);
		mAdapter = new SearchUserResultAdapter(this);
		((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
	}

	/**
	 * Handler of the search button (android:onClick="searchContact"). An empty name searches
	 * nothing.
	 */
	public void searchContact(View view) {
		// Trimmed, so a name of only spaces counts as empty.
		final String name = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			return;
		}
		CommonUtils.execute(new BlockUITask(this, "正在搜索...", true) {

			@Override
			protected Object doInBackground(Void... params) {
				List<MyUser> users = new ArrayList<MyUser>();
				try {
					// The response must be a JSON array of user objects; anything else throws here
					// and gives an empty list.
					JSONArray jsonArray = new JSONArray(Controller.queryUserByName(name));
					for (int i = 0; i < jsonArray.length(); i++) {
						MyUser user = new MyUser();
						// Entries that readFromJson rejects are skipped rather than ending the
						// search.
						if (user.readFromJson(jsonArray.getJSONObject(i))) {
							users.add(user);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return users;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// result is always the list built in doInBackground, so the cast holds.
				mAdapter.setData((List<MyUser>) result);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
