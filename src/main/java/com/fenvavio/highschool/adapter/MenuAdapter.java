/*
 * Builds the rows of a popup menu, each tagged with one of the int type constants, and handles
 * clicks on them by type. The constructor fixes the row order: the ask-question row, then one chat
 * row per service group from KefuGroupDataManager, then add-friend, the application form, its
 * result and feedback. onItemClick turns a row's type into an analytics event plus a scheme URI,
 * the feedback screen, or, for chat rows, either the joined group chat or a join request through
 * addContact. addContact runs the HTTP call on its own thread and returns to the UI thread to
 * dismiss its dialog and show a toast.
 */
package com.fenvavio.highschool.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.utils.EMGroupUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.activity.MoreDetailActivity;
import com.fenvavio.highschool.user.model.KeFuUser;
import com.fenvavio.highschool.utils.KefuGroupDataManager;
import com.fenvavio.highschool.utils.Network;
import com.fenvavio.highschool.utils.SchemeUtil;
import com.fenvavio.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class MenuAdapter extends BaseAdapter {
	
	public static final int ADD_CONTACT = 0;
	public static final int ASK_QUESTION = 1;
	public static final int CEPING = 2;
	public static final int GOTO_CHAT = 3;
	public static final int CEPING_RESULT = 4;
	public static final int FEED_BACK = 5;
	public static final int CEPING_LIST = 6;
	
	/**
	 * Filled only in the constructor. getView and onItemClick index it by list position.
	 */
	private List<MenuData> mData = new ArrayList<MenuData>();
	
	private String[] mAllMenuString;
	private LayoutInflater mInflater;
	
	private Context mContext;
	private Activity mActivity;
	
	/**
	 * extraData holds the KeFuUser only for GOTO_CHAT rows. For every other type it stays null.
	 */
	class MenuData{
		int type;
		String menuString;
		Object extraData;
	}
	
	public MenuAdapter(Activity context){
		mActivity = context;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		
		MenuData md = new MenuData();
		md.type = ASK_QUESTION;
		md.menuString = "咨询问题";
		mData.add(md);
		
		// One chat entry per customer-service group of type 1
		List<KeFuUser> all = KefuGroupDataManager.getAllKefuGroupList();
		// With no TYPE_SERVICE groups the menu has just the five fixed rows. With two such groups
		// it has seven, and positions 1 and 2 are chat rows.
		for(KeFuUser u : all){
			if(u.type == KeFuUser.TYPE_SERVICE){
				MenuData chatRow = new MenuData();
				chatRow.type = GOTO_CHAT;
				
				chatRow.menuString = u.kefuGroupName;
				chatRow.extraData = u;
				mData.add(chatRow);
			}
		}

        md = new MenuData();
        md.type = ADD_CONTACT;
        md.menuString = "添加好友";
        mData.add(md);

        md = new MenuData();
        md.type = CEPING;
        md.menuString = "自主招生模拟申请";
        mData.add(md);

        md = new MenuData();
        md.type = CEPING_RESULT;
        md.menuString = "查看申请结果";
        mData.add(md);

        md = new MenuData();
        md.type = FEED_BACK;
        md.menuString = "反馈问题";
        mData.add(md);

	}

	@Override
	public int getCount() {
		return mData == null? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, which matches the mData index onItemClick uses.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. The root of popup_menu_item must be a TextView, or the
		// cast below throws ClassCastException.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.popup_menu_item, null);
		}
		TextView tv = (TextView)convertView;
		tv.setText(mData.get(position).menuString);
		
		
		return convertView;
	}
	
	
	/**
	 * position must lie in 0..getCount()-1, or List.get throws IndexOutOfBoundsException.
	 */
	public void onItemClick(int position){
		MenuData md = mData.get(position);
		switch(md.type){
		case ADD_CONTACT:{
		    MobclickAgent.onEvent(mContext, "topbar_tool_friend");

            SchemeUtil.startScheme(mContext, "wddx://add_contact");
			break;
		}
		case ASK_QUESTION:{
			MobclickAgent.onEvent(mContext, "topbar_tool_zixun");

            SchemeUtil.startScheme(mContext, "wddx://ask_question");
			break;
		}
		case CEPING:
		{
            MobclickAgent.onEvent(mContext, "topbar_tool_ceping");

            SchemeUtil.startScheme(mContext, "wddx://ceping");

            break;
		}
		case CEPING_RESULT:{
            MobclickAgent.onEvent(mContext, "topbar_tool_ceping_result");

            // The scheme comes from MoreDetailActivity.createScheme, given 0 and the current
            // account's id.
            SchemeUtil.startScheme(mContext,
                    MoreDetailActivity.createScheme(0, AccountManager.getInstance().getHxId()));
			break;
		}
		case FEED_BACK:{
		    MobclickAgent.onEvent(mContext, "topbar_tool_feedback");

            FeedbackAgent agent = new FeedbackAgent(mContext);
            agent.startFeedbackActivity();

            break;
        }

        case CEPING_LIST: {
            SchemeUtil.startScheme(mContext, "wddx://ceping_list");
            break;
        }
		case GOTO_CHAT: {
			// Only GOTO_CHAT rows carry a KeFuUser in extraData, so this cast matches what the
			// constructor stored.
			KeFuUser kefuGroup = (KeFuUser) md.extraData;
			// A non-null joinedGroup means the user is already a member, so the chat opens
			// directly on that group id. Otherwise a join request is sent.
			if (kefuGroup.joinedGroup != null) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtra("groupId",
						kefuGroup.joinedGroup.getGroupId());
				mActivity.startActivity(intent);
			} else {
				addContact(kefuGroup);
			}
			break;
		}
		}
	}

	/**
	 * Holds the dialog shown by the most recent addContact call. The UI-thread callbacks dismiss
	 * it through this field.
	 */
	private ProgressDialog progressDialog;

	// Asks the server to join the customer-service group, reporting the result on the UI thread
	public void addContact(final KeFuUser user) {
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("正在发送请求...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The network call blocks, so it runs off the main thread. Views are touched only inside
		// runOnUiThread.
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
					// A reply that is not JSON, or that lacks errorCode, throws here. The outer
					// catch then shows the failure toast with the exception message.
					final JSONObject json = new JSONObject(result);
					final int errorCode = json.getInt("errorCode");
					String content = json.optString("content");
					String newGroupId = null;
					// content may be empty, not JSON, or lack groupid. newGroupId then stays null,
					// and the success or failure decision is unaffected.
					try {
						JSONObject jo = new JSONObject(content);
						newGroupId = jo.getString("groupid");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Copied into a final local so the anonymous Runnable below can capture it.
					final String finalNewGroupId = newGroupId;
					// Only errorCode 200 counts as success. For example,
					// {"errorCode":200,"content":"{\"groupid\":\"g1\"}"} shows the success toast
					// and sets the flag, while errorCode 500 shows the plain failure toast.
					if (errorCode == 200) {
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(
										mActivity.getApplicationContext(),
										"添加好友成功！", Toast.LENGTH_LONG).show();
								if (finalNewGroupId != null) {
									// The static flag on MainActivity is set only when the reply
									// carried a group id.
									MainActivity.sShouldGotoChatActivity = true;
								}
							}
						});
					} else {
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
	
}
