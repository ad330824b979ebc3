/*
 * Builds the KeFuUser group list on a worker thread. It fetches entries for the current account's
 * uid through Controller.queryKefuList, parses them into KeFuUser objects, and merges them with
 * groups the user has already joined. Joined groups come first and are updated with server fields;
 * server entries for groups not joined follow. The merged list goes to
 * KefuGroupDataManager.refreshAllData and afterGetInBackgroud, then to updateUI on the UI thread.
 */
package com.easemob.chatuidemo.task;

import android.app.Activity;
import android.text.TextUtils;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.EMGroupUtils;
import com.fenvavio.highschool.user.model.KeFuUser;
import com.fenvavio.highschool.utils.KefuGroupDataManager;
import com.fenvavio.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * afterGetInBackgroud 在后台线程中调用，不能在其中操作UI
 */

public abstract class GetKefuGroupListTask extends BlockUITask {

	public GetKefuGroupListTask(Activity activity,
			String prompt, boolean needNet, boolean showDialog) {
		super(activity, prompt, needNet, showDialog);
	}

	@Override
	protected Object doInBackground(Void... params) {

		List<KeFuUser> users = new ArrayList<KeFuUser>();
		try {

			final AccountManager accountManager = AccountManager.getInstance();
			Log.i("ZZZZ" , "login   user userName = " + accountManager.getPhoneNumber());
			
			String response = Controller.queryKefuList(accountManager.getUid());
			Log.i("ZZZZ" , "response = " + response);
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) { // Parse each entry and keep the valid ones.
				JSONObject js =  jsonArray.getJSONObject(i);
				final KeFuUser userTemp = new KeFuUser();
				boolean isValid = userTemp.readFromJson(js);
				if(isValid){
					Log.i("ZZZZ" , "search user user=" + userTemp.toString() );
					users.add(userTemp);
				}else{
					Log.i("ZZZZ" , "search user invalid user, do not add result.");
				}
			}

			final List<KeFuUser> kefuToJoin = new ArrayList<KeFuUser>();
			// Keyed by original group id so each server entry can be matched to a joined group; a
			// second joined group with the same id replaces the first here, though both stay in
			// kefuToJoin.
			final HashMap<String, KeFuUser> kefuMap = new HashMap<>();
			List<EMGroup> grouplist = EMGroupManager.getInstance().getAllGroups();
			for(EMGroup group:grouplist){ // 已加入的客服群
				final String orginalGroupId = EMGroupUtils.getCustomKeFuGroupOrginalGroupId(group);
				if(!TextUtils.isEmpty(orginalGroupId)){
					KeFuUser userTemp = new KeFuUser();
					userTemp.joinedGroup = group;
					userTemp.kefuGroupId = orginalGroupId;
					userTemp.kefuGroupName = group.getGroupName();
					kefuToJoin.add(userTemp);
					kefuMap.put(orginalGroupId , userTemp);
				}
			}


			// Example: with joined groups A and B, a server response of A and C gives [A with the
			// server's name, type and desc, B, C]; a repeated server id with no joined match is
			// added each time.
			for(KeFuUser user : users){
				if(!kefuMap.containsKey(user.kefuGroupId)){
					kefuToJoin.add(user);
				}else{
					KeFuUser joinedUserTemp  = kefuMap.get(user.kefuGroupId) ;
					joinedUserTemp.kefuGroupName = user.kefuGroupName;
					joinedUserTemp.type = user.type;
					joinedUserTemp.kefuDesc = user.kefuDesc;
				}
			}

			//刷新 所有客服数据列表
			KefuGroupDataManager.refreshAllData(kefuToJoin);
			afterGetInBackgroud(kefuToJoin);
			return kefuToJoin;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(null != result) {
			// doInBackground returns only an ArrayList<KeFuUser> or null, so the cast holds.
			List<KeFuUser> kefuGroups = (ArrayList<KeFuUser>)result;
			updateUI(kefuGroups);
		}
	}

	protected abstract void afterGetInBackgroud(List<KeFuUser> users);
	protected abstract void updateUI(List<KeFuUser> users);

}
