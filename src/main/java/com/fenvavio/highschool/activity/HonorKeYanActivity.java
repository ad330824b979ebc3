/*
 * Lists the research and creative entries, AccountManager.sTempCePing.honorOfKeYan, as one
 * editable section titled as step 6 of 9; it follows HonorActivity. Rows and the add button open
 * ModifyHonorKeYanActivity, with this class's own sHonor holding the tapped entry or null for a
 * new one. It is separate from HonorActivity.sHonor. An OK result rebuilds the section, and the
 * next button starts ShiJianActivity, whose OK result makes this screen return OK and finish.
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

public class HonorKeYanActivity extends Activity implements View.OnClickListener {
	
	private final static int REQ_MODIFY_KEYAN = 1;
	private final static int REQ_ADD_KEYAN = 2;
	private final static int REQ_SHIJIAN = 3;
	
	private TextView mTitleRight;
	private TextView mTitleCenter;
	
	private LinearLayout mContentWrapper;
	
	/**
	 * Non-null only between tapping an existing row and the result coming back; the add button and
	 * every result set it to null.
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
		
		mTitleCenter.setText("6.科研、文艺(6/9)");
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleRight.setText("下一步");
		
		mTitleRight.setOnClickListener(this);
		
		mContentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);
		
		initWrapper();
	}
	
	private void initWrapper() {
		// Removing old views first keeps repeated rebuilds after edits from adding duplicate
		// sections.
		mContentWrapper.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		boolean eidtable = true;
		
		ScoreActivity.ItemViewHolder scoreHolder = new ScoreActivity.ItemViewHolder();
		scoreHolder.initView(inflater, mContentWrapper, eidtable);
		scoreHolder.title.setText("科研创新、文艺创作成果");
		scoreHolder.add.setOnClickListener(this);
		scoreHolder.add.setText("添加科研创新、文艺创作成果");
		
		List<CePingData.Honor> honors = AccountManager.sTempCePing.honorOfKeYan;
		
		if(honors != null && honors.size() > 0){
			for(CePingData.Honor exp : honors){
				// The label shows the year-month of the entry's time and its name, built the same
				// way as in HonorActivity.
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
			Intent intent = new Intent(this, ShiJianActivity.class);
			startActivityForResult(intent, REQ_SHIJIAN);
		}else if(id == R.id.more_detail_item_row){
			Object tag = v.getTag();
			
			if(tag instanceof CePingData.Honor){
				
				sHonor = (CePingData.Honor) tag;
				
				Intent intent = new Intent(this, ModifyHonorKeYanActivity.class);
				startActivityForResult(intent, REQ_MODIFY_KEYAN);
			}
			
		}else if(id == R.id.add){
			sHonor = null;
			Intent intent = new Intent(this, ModifyHonorKeYanActivity.class);
			startActivityForResult(intent, REQ_ADD_KEYAN);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		sHonor = null;
		
		if(requestCode == REQ_MODIFY_KEYAN){
			if(resultCode == RESULT_OK){
				initWrapper();
			}
		}else if(requestCode == REQ_ADD_KEYAN){
			if(resultCode == RESULT_OK){
				initWrapper();
			}
		}else if(requestCode == REQ_SHIJIAN){
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
		}
	}

}
