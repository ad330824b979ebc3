/*
 * Shows step 7 of 9 of the evaluation form: the campus and social activity entries held in
 * AccountManager.sTempCePing. The user can add or edit an entry, or move to the next step. Adding
 * and editing both open ModifyShiJianActivity, which receives the chosen entry through the static
 * sShiJian; null means a new entry. An OK result from that screen rebuilds the list. When the next
 * step returns OK, this screen returns OK to its own caller and closes.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.utils.CalendarUtils;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.user.model.CePingData;

import java.util.List;

public class ShiJianActivity extends Activity implements View.OnClickListener {
	
	private static final int REQ_ADD_SHIJIAN = 2;
	private static final int REQ_MODIFY_SHIJIAN = 1;
	private static final int REQ_TEZHI = 3;
	
	private TextView mTitleCenter;
	private TextView mTitleRight;
	private LinearLayout mContentWrapper;
	
	/**
	 * Hands the selected entry to ModifyShiJianActivity. It is set just before that screen is
	 * launched and reset to null whenever any result comes back.
	 */
	public static CePingData.ShiJian sShiJian = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.more_detail_activity);
		
		mTitleCenter = (TextView) findViewById(R.id.title_center_txt);
		mTitleRight = (TextView) findViewById(R.id.title_right_txt);
		mTitleCenter.setText("7.校园及社会活动(7/9)");
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleRight.setText("下一步");
		mTitleRight.setOnClickListener(this);
		mContentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);
		initWrapper();
	}

	/**
	 * Rebuilds the whole section each time, so edits made on the other screen appear after an OK
	 * result. No rows are added when the list is null or empty.
	 */
	private void initWrapper() {
		mContentWrapper.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		ScoreActivity.ItemViewHolder scoreHolder = new ScoreActivity.ItemViewHolder();
		boolean eidtable = true;
		scoreHolder.initView(inflater, mContentWrapper, eidtable);
		scoreHolder.title.setText("校园及社会活动");
		scoreHolder.add.setOnClickListener(this);
		scoreHolder.add.setText("添加校园及社会活动");
		
		List<CePingData.ShiJian> shiJians = AccountManager.sTempCePing.shiJian;
		if(shiJians != null && shiJians.size() > 0){
			for(CePingData.ShiJian exp : shiJians){
				StringBuilder sb = new StringBuilder();
				// Only the year and month of the activity time are shown, joined by a dash.
				String startTime = CalendarUtils.getYear(exp.time) + "-"
						+ CalendarUtils.getMonth(exp.time);
				sb.append("活动时间:" + startTime + "\n");
				sb.append("活动名称:" + exp.shiJianName + "\n");
				sb.append("担任角色:" + exp.role + "\n");
				sb.append("主要工作:" + exp.detailWork);

				// The entry is passed with the row so that onClick can read it back from the row's
				// tag.
				scoreHolder.addRowData(inflater, sb.toString(), eidtable, exp).setOnClickListener(this);;
			}
		}
		mContentWrapper.addView(scoreHolder.root);
	}

	/**
	 * Finishing here sets no result, so the caller gets RESULT_CANCELED and stays on its own step.
	 */
	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_right_txt:
			Intent intent = new Intent(this, TeZhiActivity.class);
			startActivityForResult(intent, REQ_TEZHI);
			break;
		case R.id.more_detail_item_row:
			Object tag = v.getTag();
			// Rows whose tag is not an activity entry are ignored.
			if(tag instanceof CePingData.ShiJian){
				sShiJian = (CePingData.ShiJian) tag;
				intent = new Intent(this, ModifyShiJianActivity.class);
				startActivityForResult(intent, REQ_MODIFY_SHIJIAN);
			}
			break;
		case R.id.add:
			sShiJian = null;
			intent = new Intent(this, ModifyShiJianActivity.class);
			startActivityForResult(intent, REQ_ADD_SHIJIAN);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared for every request code, so a later add never sees a stale selection.
		sShiJian = null;
		if(requestCode == REQ_MODIFY_SHIJIAN){
			if(resultCode == RESULT_OK){
				initWrapper();
			}
		}else if(requestCode == REQ_ADD_SHIJIAN){
			if(resultCode == RESULT_OK){
				initWrapper();
			}
		}else if(requestCode == REQ_TEZHI){
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
