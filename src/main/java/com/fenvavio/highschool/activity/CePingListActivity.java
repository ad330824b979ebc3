/*
 * Shows a list of users fetched with Controller.getCePingList and opens a user's profile when a
 * row is tapped. onCreate runs QueryCePingListTask. It parses the JSON array into MyUser objects
 * off the UI thread and replaces the adapter's contents, and an empty result reveals the info
 * text. The footer's load-more action runs LoadMoreTask, whose result goes through mHandler; that
 * step appends only users not already listed and hides the footer when nothing new arrived.
 * ContactAdapter owns the displayed list, and each row view carries a MyViewHolder tag that
 * onClick reads to find the tapped user.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.task.BlockUITask;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.database.MyUserManager;
import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.highschool.utils.ListFooter;
import com.fenvavio.highschool.utils.StringUtils;
import com.fenvavio.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CePingListActivity extends Activity implements View.OnClickListener {

	private ListView mListView;
	private ContactAdapter mAdapter;
	private TextView mInfomation;
	private MyListFooter mListFooter;
	private int mOffset;
	private static final int MSG_RESULT = 1;

	/**
	 * Merges a load-more page into the adapter on the UI thread. Example: with 10 rows shown, a
	 * page of 5 users holding 2 new ones gives 12 rows and keeps the footer in its more state. If
	 * all 5 were already shown, the merged size stays 10, so the footer is hidden.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RESULT) {
				ArrayList<MyUser> result = (ArrayList<MyUser>) msg.obj;
				// A null or empty page means there is nothing more to load, so the footer is
				// hidden.
				if (result != null && result.size() != 0) {
					mListFooter.showMore();
					ArrayList<MyUser> oldList = mAdapter.mUserList;
					// The merge must go into a fresh list because oldList is the adapter's own
					// list, which refreshList clears before copying from its argument.
					ArrayList<MyUser> all = new ArrayList<MyUser>();
					all.addAll(oldList);

					for (MyUser user : result) {
						// Duplicates are dropped with contains, so MyUser's equals decides what
						// counts as the same user.
						if (!oldList.contains(user)) {
							all.add(user);
						}
					}
					if (all.size() == oldList.size()) {
						mListFooter.hide();
					}
					mAdapter.refreshList(all);
				} else {
					mListFooter.hide();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ceping_list);
		
		((TextView)findViewById(R.id.title_center_txt)).setText("待评测列表");

		mInfomation = (TextView) findViewById(R.id.infomations);

		mListView = (ListView) findViewById(R.id.listview);
		View listFooterView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.list_footer, mListView, false);
		mListFooter = new MyListFooter(listFooterView
				.findViewById(R.id.ss_footer_content));

		// The footer starts hidden and only reaches its more state once a load-more page returns
		// users.
		mListFooter.hide();
		mListView.addFooterView(listFooterView);
		mAdapter = new ContactAdapter(this, this);
		mListView.setAdapter(mAdapter);

		// The first page loads through a BlockUITask with this progress message, and its
		// onPostExecute replaces the list.
		QueryCePingListTask task = new QueryCePingListTask(this, "正在获取列表",
				true);
		CommonUtils.execute(task, new Void[0]);
	}

	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// ContactAdapter.getView gives each row view the activity as click listener and a
		// MyViewHolder as tag, so a click on any other view is ignored.
		Object tag = v.getTag();
		if (tag instanceof MyViewHolder) {
			MyViewHolder holder = (MyViewHolder) tag;
			String hxId = holder.mUser.hxId;
			// The user is cached under its hxId before UserInfoActivity is started with only that
			// id.
			MyUserManager.putMyUserToCache(hxId, holder.mUser);

			Intent intent = UserInfoActivity.getStartIntent(this, hxId);
			startActivity(intent);
		}

	}

	class QueryCePingListTask extends BlockUITask {

		public QueryCePingListTask(Activity activity, String msg,
				boolean needNet) {
			super(activity, msg, needNet);
		}

		@Override
		protected Object doInBackground(Void... param) {
			List<MyUser> targetUsers = new ArrayList<MyUser>();
			try {

				String response = Controller.getCePingList();
				Log.i("ZZZZ", "response = " + response);

				if (response == null) {
					return null;
				}

				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject js = jsonArray.getJSONObject(i);
					MyUser userTemp = new MyUser();
					boolean isValid = userTemp.readFromJson(js);
					if (isValid) {
						Log.i("ZZZZ", "search user user=" + userTemp.toString());
						targetUsers.add(userTemp);
					} else {
						Log.i("ZZZZ",
								"search user invalid user, do not add result.");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return targetUsers;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// A null result leaves the current list and info text as they were.
			if (result != null) {
				List<MyUser> targetUsers = (List<MyUser>) result;
				mAdapter.refreshList(targetUsers);
				// The info text appears only when a response arrived but yielded no valid users.
				if (targetUsers.size() == 0) {
					mInfomation.setVisibility(View.VISIBLE);
				} else {
					mInfomation.setVisibility(View.GONE);
				}
			}
		}

	}

	class LoadMoreTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mListFooter.showLoading();
		}

		@Override
		protected Object doInBackground(Void... param) {
			List<MyUser> targetUsers = new ArrayList<MyUser>();
			try {

				// Uses a fixed name query through Controller.queryUserByName, not the list request
				// used for the first page.
				String response = Controller.queryUserByName("李");
				Log.i("ZZZZ", "response = " + response);

				if (response == null) {
					return targetUsers;
				}

				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject js = jsonArray.getJSONObject(i);
					MyUser userTemp = new MyUser();
					boolean isValid = userTemp.readFromJson(js);
					if (isValid) {
						Log.i("ZZZZ", "search user user=" + userTemp.toString());
						targetUsers.add(userTemp);
					} else {
						Log.i("ZZZZ",
								"search user invalid user, do not add result.");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return targetUsers;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// The handler's cast holds because doInBackground always builds an ArrayList.
			Message.obtain(mHandler, MSG_RESULT, result)
					.sendToTarget();

		}

	}

	class MyListFooter extends ListFooter {

		public MyListFooter(View container) {
			super(container);
		}

		@Override
		protected void loadMore() {
			LoadMoreTask task = new LoadMoreTask();
			CommonUtils.execute(task, new Void[0]);

		}

	}

	/**
	 * Holds the row's view references plus the user last bound to the row, which onClick reads
	 * back from the row's tag.
	 */
	static class MyViewHolder {
		MyUser mUser;
		ImageView head;
		TextView name;
		TextView desc;
	}

	public static class ContactAdapter extends BaseAdapter {

		private Context mContext;
		private ImageLoader mImageLoader;
		private ArrayList<MyUser> mUserList = new ArrayList<MyUser>();
		private View.OnClickListener mItemOnClickListener;

		public ContactAdapter(Context context, View.OnClickListener l) {
			mContext = context;
			mImageLoader = ImageLoader.getInstance();
			mItemOnClickListener = l;
		}

		/**
		 * Replaces the whole list. A null or empty argument leaves the adapter empty, and the
		 * entries are copied into the adapter's own list.
		 */
		public void refreshList(List<MyUser> list) {
			mUserList.clear();
			if (list != null && list.size() > 0) {
				mUserList.addAll(list);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mUserList.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row brings its holder in its tag, so the child views are looked up only
			// when a row is first inflated.
			MyViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_user_list_item, parent, false);
				holder = new MyViewHolder();
				holder.head = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				convertView.findViewById(R.id.indicator).setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}

			// bind data
			MyUser user = mUserList.get(position);

			holder.mUser = user;

			holder.name.setText(user.name);

			// 更新描述信息
			if (!StringUtils.isEmpty(user.highSchool)) {
				holder.desc.setText(user.highSchool);
			} else if (!StringUtils.isEmpty(user.university)) {
				holder.desc.setText(user.university);
			} else {
				// With no high school or university set, the text falls back to the user type's
				// desc, or to empty text for an unknown type id, so a recycled row never keeps the
				// previous user's description.
				String userType = user.userType;
				AccountManager.UserType type = AccountManager.UserType.findUserTypeById(userType);
				if (type != null) {
					holder.desc.setText(type.desc);
				} else {
					holder.desc.setText("");
				}
			}

			convertView.setOnClickListener(mItemOnClickListener);

			String headUrl = user.photo;
			final ImageView iv = holder.head;

			// Failed loads show the default avatar, and loaded images are cached in memory and on
			// disc.
			DisplayImageOptions option = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.default_avatar)
					.cacheInMemory(true).cacheOnDisc(true).build();

			if (!TextUtils.isEmpty(headUrl)) {
				// The listener also sets the default avatar when loading fails or completes
				// without a bitmap.
				mImageLoader.displayImage(headUrl, iv, option,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								iv.setImageResource(R.drawable.default_avatar);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								if (loadedImage != null) {
									iv.setImageBitmap(loadedImage);
								} else {
									iv.setImageResource(R.drawable.default_avatar);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			} else {
				// With no photo URL, any pending load on this recycled ImageView is cancelled so
				// it cannot later replace the default avatar set next.
				mImageLoader.cancelDisplayTask(iv);
				iv.setImageResource(R.drawable.default_avatar);
			}

			return convertView;
		}

	}

}
