/*
 * Lists KeFuUser search results, each row showing the group name and one button. The button's
 * label and action depend on whether joinedGroup is set. A joined group opens its group chat
 * through startActivityForResult with request code 0. An unjoined group goes to addContact, which
 * sends the join request on a background thread and reports back on the UI thread. A successful
 * join also finishes the host activity. setData does not notify the view, so the list refreshes
 * only after notifyDataSetChanged is called.
 */
package com.fenvavio.highschool.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.utils.EMGroupUtils;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.user.model.KeFuUser;
import com.fenvavio.highschool.utils.Network;
import com.fenvavio.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class SearchKeFuUserResultAdapter extends BaseAdapter{
	/**
	 * Starts empty, so getCount is 0 before setData. After setData, getCount and getItem rely on
	 * the new list being non-null.
	 */
	private List<KeFuUser> mData = new ArrayList<KeFuUser>();
	private Activity mActivity;
	
    private ProgressDialog progressDialog;
	
	public SearchKeFuUserResultAdapter(Activity activity){
		super();
		mActivity = activity;
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to that list show
	 * up here.
	 */
	public void setData(List<KeFuUser> data){
		mData = data;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot be used to tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.search_user_list_item, null);
		}
		// The holder is cached in the view's tag, so findViewById runs once per inflated view
		// rather than on every bind.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.indicator = (Button) convertView
					.findViewById(R.id.indicator);
			
			convertView.setTag(holder);
		}
		
		
		// Declared final so the click listener below captures this row's user. Because the
		// listener is set again on every bind, a recycled view always acts on its current row.
		final KeFuUser user = mData.get(position);

		holder.nameText.setText(user.kefuGroupName);
		
		// Open the group chat if already joined, otherwise request to join
		holder.indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user.joinedGroup != null) {
					Intent intent = new Intent(mActivity, ChatActivity.class);
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", user.joinedGroup.getGroupId());
					mActivity.startActivityForResult(intent, 0);
				} else {
					addContact(user);
				}
			}
		});
		
		// The label follows the same joinedGroup test as the listener: "咨询" for a joined group,
		// "添加" for one to be joined.
		if (user.joinedGroup != null) {
			holder.indicator.setText("咨询");
		} else {
			holder.indicator.setText("添加");
		}
		
		Log.i("ZZZZ", "SearchUserResultAdapter   getView  "+user.kefuGroupName);

		

		return convertView;
	}
	
	/**
	 * Follows the same request and reply handling as MenuAdapter.addContact: a blocking post, a
	 * JSON errorCode check, and UI updates through runOnUiThread.
	 */
	public void addContact(final KeFuUser user) {
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("正在发送请求...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i("ZZZZ", "add kefugroup   kefuUser = " + user.toString());
					List<NameValuePair> nameValuePairs = EMGroupUtils
							.getAddKefuGroupPostBody(user);
					String result = Network.doHttpPost(mActivity,
							"http://api.example:2740/v1/addKefuGroup2", nameValuePairs);
					Log.i("ZZZZ",
							"add kefugroup  result   result=" + result);
					final JSONObject json = new JSONObject(result);
					final int errorCode = json.getInt("errorCode");
					String content = json.optString("content");
					String newGroupId = null;
					// A missing or unparsable groupid only leaves newGroupId null. It does not
					// turn a 200 reply into a failure.
					try {
						JSONObject jo = new JSONObject(content);
						newGroupId = jo.getString("groupid");
					} catch (Exception e) {
						e.printStackTrace();
					}
					final String finalNewGroupId = newGroupId;
					if (errorCode == 200) {
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(
										mActivity.getApplicationContext(),
										"添加好友成功！", Toast.LENGTH_LONG).show();
								if (finalNewGroupId != null) {
									MainActivity.sShouldGotoChatActivity = true;
								}
								// On success the host activity is closed, so the user returns to
								// the previous screen right after joining.
								mActivity.finish();
							}
						});
					} else {
						// On a non-200 errorCode the activity stays open, so the user can tap "添加"
						// again.
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(
										mActivity.getApplicationContext(),
										"请求添加好友失败", Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (final Exception e) {
					// Parse errors and network exceptions end here. The message of the exception
					// is appended to the failure toast.
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(mActivity.getApplicationContext(),
									"请求添加好友失败:" + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			};
		}).start();

	}

	/**
	 * Caches the row's child views. avatar is looked up but never given content in getView.
	 */
	private static class ViewHolder {
		ImageView avatar;
		TextView nameText;
		Button indicator;
	}

}
