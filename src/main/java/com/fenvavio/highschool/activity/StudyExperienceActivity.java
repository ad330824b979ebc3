/*
 * Shows step 4 of 9 of the evaluation form: the study experience entries held in
 * AccountManager.sTempCePing. The user can add or edit an entry, or move on to the honor step.
 * Adding and editing both open ModifyStudyExpActivity, which receives the chosen entry through the
 * static sExp; null means a new entry. An OK result from that screen rebuilds the list. When the
 * honor step returns OK, this screen returns OK to its own caller and closes.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.utils.CalendarUtils;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.user.model.CePingData;

import java.util.List;

public class StudyExperienceActivity extends Activity implements View.OnClickListener {
	
	private static final int REQ_ADD_STUDY = 2;
	private static final int REQ_MODIFY_STUDY = 1;
	private static final int REQ_HONOR = 3;
	
	private TextView mTitleCenter;
	private TextView mTitleRight;
	private LinearLayout mContentWrapper;
	
	/**
	 * Hands the selected entry to ModifyStudyExpActivity. It is set just before that screen is
	 * launched and reset to null whenever any result comes back.
	 */
	public static CePingData.StudyExperience sExp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.more_detail_activity);
		
		mTitleCenter = (TextView) findViewById(R.id.title_center_txt);
		mTitleRight = (TextView) findViewById(R.id.title_right_txt);
		mTitleCenter.setText("4.学习经历(4/9)");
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
		scoreHolder.title.setText("学习经历");
		scoreHolder.add.setOnClickListener(this);
		scoreHolder.add.setText("添加学习经历");
		
		List<CePingData.StudyExperience> studyExps = AccountManager.sTempCePing.studyExps;
		if(studyExps != null && studyExps.size() > 0){
			for(CePingData.StudyExperience exp : studyExps){
				StringBuilder sb = new StringBuilder();
				// Start and end are each reduced to year-month and shown together on one range
				// line.
				String startTime = CalendarUtils.getYear(exp.startTime) + "-"
						+ CalendarUtils.getMonth(exp.startTime);
				String endTime = CalendarUtils.getYear(exp.endTime) + "-"
						+ CalendarUtils.getMonth(exp.endTime);
				sb.append("起止时间:" + startTime + "  至  " + endTime + "\n");
				sb.append("参与项目:" + exp.teamName + "\n");
				// The score and description lines are left out when empty or null, so a row has
				// two to four lines.
				if(!TextUtils.isEmpty(exp.teamScore)){
					sb.append("成绩:" + exp.teamScore + "\n");
				}
				if(!TextUtils.isEmpty(exp.teamDesc)){
					sb.append("项目描述:" + exp.teamDesc);
				}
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
			Intent intent = new Intent(this, HonorActivity.class);
			startActivityForResult(intent, REQ_HONOR);
			break;
		case R.id.more_detail_item_row:
			Object tag = v.getTag();
			// Rows whose tag is not a study experience are ignored.
			if(tag instanceof CePingData.StudyExperience){
				sExp = (CePingData.StudyExperience) tag;
				intent = new Intent(this, ModifyStudyExpActivity.class);
				startActivityForResult(intent, REQ_MODIFY_STUDY);
			}
			break;
		case R.id.add:
			sExp = null;
			intent = new Intent(this, ModifyStudyExpActivity.class);
			startActivityForResult(intent, REQ_ADD_STUDY);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared for every request code, so a later add never sees a stale selection.
		sExp = null;
		if(requestCode == REQ_MODIFY_STUDY){
			if(resultCode == RESULT_OK){
				initWrapper();
			}
		}else if(requestCode == REQ_ADD_STUDY){
			if(resultCode == RESULT_OK){
				initWrapper();
			}
		}else if(requestCode == REQ_HONOR){
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
