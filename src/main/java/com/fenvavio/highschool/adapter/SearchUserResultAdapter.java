/*
 * Shows user search results as list rows with an avatar, a name, a school or role description and
 * an add-friend button. Tapping a row caches that user and opens the profile screen for its hxId.
 * The button calls addContact, which runs on a worker thread: support-role users go through an
 * HTTP post, and everyone else through the chat SDK contact manager. A progress dialog stays up
 * until the outcome is posted back to the UI thread.
 */
package com.fenvavio.highschool.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.framework.AccountManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.activity.UserInfoActivity;
import com.fenvavio.highschool.database.MyUserManager;
import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.highschool.utils.Network;
import com.fenvavio.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One adapter instance serves as the click listener for every row and finds the tapped user
 * through the row's view tag.
 */
public class SearchUserResultAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    private List<MyUser> mData = new ArrayList<MyUser>();

	private Activity mActivity;

	ImageLoader mImageLoader;

	/**
	 * Keeps the caller's list by reference, so later edits to that list are seen by the adapter.
	 */
	public void setData(List<MyUser> data){
		mData = data;
	}

	public SearchUserResultAdapter(Activity activity){
		mActivity = activity;
		mImageLoader = ImageLoader.getInstance();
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(null == convertView){
			convertView = LayoutInflater.from(mActivity)
					.inflate(R.layout.search_user_list_item,	null);
		}
		// The holder is built once per inflated row and stored in the tag, which is also what
		// onClick reads.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(null == holder){
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
			holder.indicator = (Button)convertView.findViewById(R.id.indicator);
			holder.descText = (TextView)convertView.findViewById(R.id.desc);
			convertView.setTag(holder);
		}
		final MyUser user = mData.get(position);
		// Refreshed on every bind, so a recycled row opens the user it currently shows, not the
		// one it was created for.
		holder.mUser = user;
		String userType = user.userType;
		AccountManager.UserType type = AccountManager.UserType.findUserTypeById(userType);

		String desc = "";
		// University roles show their university and all other roles show their high school.
		if (AccountManager.isUniversityRole(userType)) {
			desc = user.university;
		} else {
			desc = user.highSchool;
		}

		// An empty value or the literal text "null" falls back to the role type's description; for
		// example, highSchool "null" shows type.desc instead.
		if (TextUtils.isEmpty(desc) || "null".equals(desc)) {
			desc = type.desc;
		}
		if (desc == null) {
			desc = "";
		}

		holder.descText.setText(desc);
		holder.nameText.setText(user.name);
		// A new listener on each bind captures this position's user, so recycled buttons never add
		// a stale user.
		holder.indicator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addContact(user);
			}
		});
		// 加好友按钮  , 好友 和 自己不需要加
		if(AccountManager.isFriend(user.hxId)||AccountManager.isSelf(user.hxId)){
			holder.indicator.setVisibility(View.GONE);
		}else{
			holder.indicator.setVisibility(View.VISIBLE);
		}

		convertView.setOnClickListener(this);
		String headUrl = user.photo;
		final ImageView iv = holder.avatar;

		// A failed load shows the default avatar, and images are cached in both memory and disk.
		DisplayImageOptions option = new DisplayImageOptions.Builder()
	     .showImageOnFail(R.drawable.default_avatar)
	     .cacheInMemory(true)
	     .cacheOnDisc(true).build();
		if(!TextUtils.isEmpty(headUrl)){
			mImageLoader.displayImage(headUrl, iv, option, new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					iv.setImageResource(R.drawable.default_avatar);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if(null != loadedImage){
						iv.setImageBitmap(loadedImage);
					}else{
						iv.setImageResource(R.drawable.default_avatar);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}else{
			// Cancelling any pending load on this recycled view stops an earlier row's image from
			// arriving later and replacing the default avatar.
			mImageLoader.cancelDisplayTask(iv);
			iv.setImageResource(R.drawable.default_avatar);
		}
		Log.i("ZZZZ","SearchUserResultAdapter   getView  "+ user.name);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if(tag instanceof ViewHolder){
			ViewHolder holder =  (ViewHolder)tag;
			String hxId = holder.mUser.hxId;
			// The user is cached under hxId before the profile screen starts, so that screen can
			// look it up by id.
			MyUserManager.putMyUserToCache(hxId, holder.mUser);
			Intent intent = UserInfoActivity.getStartIntent(mActivity,hxId);
			mActivity.startActivity(intent);
		}
	}

	private static class ViewHolder{
		ImageView  avatar;
		TextView  descText;
		TextView  nameText;
		Button indicator;
		MyUser mUser;
	}

	/**
	 * Shared by every addContact call; each call replaces it, and the worker threads dismiss
	 * whichever dialog is current when they finish.
	 */
	private ProgressDialog progressDialog;
	public void addContact(final MyUser user) {
		// Compares the signed-in chat user name with the target's hxId.
		if (DemoApplication.getInstance().getUserName().equals(user.hxId)) {
			mActivity.startActivity(new Intent(mActivity, AlertDialog.class).putExtra("msg", "不能添加自己"));
			return;
		}

		if (DemoApplication.getInstance().getContactList().containsKey(user.hxId)) {
			// 提示已在好友列表中，无需添加
			mActivity.startActivity(new Intent(mActivity, AlertDialog.class).putExtra("msg", "此用户已是你的好友"));
			return;
		}

		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("正在发送请求...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// Support-role users are added through the server endpoint and not through a contact
		// request.
		if(AccountManager.ROLE_KEFU.equals(user.userType)){
			new Thread(new Runnable() {
				public void run() {
					try {
						Log.i("ZZZZ", "add kefu   kefuUser = "+user.toString());
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("from",DemoApplication.getInstance().getUserName()));
						nameValuePairs.add(new BasicNameValuePair("to",user.hxId));

						// A blocking post, which is allowed here because it runs on the worker
						// thread.
						String response = Network
								.doHttpPost(
										mActivity,
										"http://api.example:2740/v1/addkefu",
										nameValuePairs);


						JSONObject jsonObject = new JSONObject(response);

						// Only errorCode 200 shows a success toast; any other code just dismisses
						// the dialog.
						int responseCode = jsonObject.getInt("errorCode");
						if(responseCode == 200){
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(mActivity.getApplicationContext(), "添加好友成功！", Toast.LENGTH_LONG).show();
								}
							});
						}else{
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
								}
							});
						}
					} catch (final Exception e) {
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(mActivity.getApplicationContext(), "请求添加好友失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
			// Returning here keeps support-role users from also being sent an SDK contact request.
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i("ZZZZ", "add user hdxId = "+user.hxId);
					// Sends the request along with a greeting; success means only that the request
					// was sent, and the other side still has to accept it.
					EMContactManager.getInstance().addContact(user.hxId, "加个好友呗");
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(mActivity.getApplicationContext(), "发送请求成功,等待对方验证", Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(mActivity.getApplicationContext(), "请求添加好友失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}



}
