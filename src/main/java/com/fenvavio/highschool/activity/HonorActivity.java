/*
 * Lists the award entries of the evaluation being filled in, AccountManager.sTempCePing.honors, as
 * one editable section titled as step 5 of 9. Tapping a row or the add button opens
 * ModifyHonorActivity, with sHonor holding the tapped entry or null for a new one. An OK result
 * rebuilds the section from that shared data. The next button starts HonorKeYanActivity, and when
 * that returns OK this screen also returns OK and finishes, passing success back along the chain.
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

public class HonorActivity extends Activity implements View.OnClickListener {
	
	private final static int REQ_MODIFY_HONOR = 1;
	private final static int REQ_ADD_HONOR = 2;
	private final static int REQ_KEYAN = 3;
	
	private TextView mTitleRight;
	private TextView mTitleCenter;
	
	private LinearLayout mContentWrapper;
	
	/**
	 * Set just before ModifyHonorActivity starts and reset to null on every result, so it is
	 * non-null only while an existing entry is being edited.
	 */
	public static CePingData.Honor sHonor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.more_detail_activity);
		mTitleCenter = (TextView) findViewById(R.id.title_center_txt);
		mTitleRight = (TextView) findViewById(R.id.title_right_txt);
		
		mTitleCenter.setText("5.获奖情况(5/9)");
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleRight.setText("下一步");
		
		mTitleRight.setOnClickListener(this);
		
		mContentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);
		
		initWrapper();
	}
	
	private void initWrapper() {
		// Clearing first lets this run again after each edit without stacking a second section.
		mContentWrapper.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		boolean eidtable = true;
		
		ScoreActivity.ItemViewHolder scoreHolder = new ScoreActivity.ItemViewHolder();
		scoreHolder.initView(inflater, mContentWrapper, eidtable);
		scoreHolder.title.setText("获奖情况");
		scoreHolder.add.setOnClickListener(this);
		scoreHolder.add.setText("添加获奖情况");
		
		List<CePingData.Honor> honors = AccountManager.sTempCePing.honors;
		
		if(honors != null && honors.size() > 0){
			for(CePingData.Honor exp : honors){
				// Each row shows the year-month of the entry's time and its name. The entry is
				// passed to addRowData, and onClick treats a row as an existing entry only when
				// its tag is an Honor.
				String startTime = CalendarUtils.getYear(exp.time) + "-" + CalendarUtils.getMonth(exp.time);
				String commitData = "获奖时间:" + startTime + "\n" + "获奖名称:" + (exp.honorName);
				
				scoreHolder.addRowData(inflater, commitData, eidtable, exp).setOnClickListener(this);
			}
		}
		
		mContentWrapper.addView(scoreHolder.root);
	}
	
	public void doBack(View view){
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.title_right_txt){
			Intent intent = new Intent(this, HonorKeYanActivity.class);
			startActivityForResult(intent, REQ_KEYAN);
		}else if(id == R.id.more_detail_item_row){
			Object tag = v.getTag();
			
			if(tag instanceof CePingData.Honor){
				
				sHonor = (CePingData.Honor) tag;
				
				Intent intent = new Intent(this, ModifyHonorActivity.class);
				startActivityForResult(intent, REQ_MODIFY_HONOR);
			}
			
		}else if(id == R.id.add){
			sHonor = null;
			Intent intent = new Intent(this, ModifyHonorActivity.class);
			startActivityForResult(intent, REQ_ADD_HONOR);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		sHonor = null;
		
		if(requestCode == REQ_MODIFY_HONOR){
			if(resultCode == RESULT_OK){
				initWrapper();
			}
		}else if(requestCode == REQ_ADD_HONOR){
			if(resultCode == RESULT_OK){
				initWrapper();
			}
		}else if(requestCode == REQ_KEYAN){
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
		}
	}

}
