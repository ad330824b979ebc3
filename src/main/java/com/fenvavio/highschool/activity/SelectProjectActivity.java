/*
 * Builds a screen of selectable project buttons from the account's XiaLingYing data: each entry
 * gets a header, then one button for its main type if it has no subtypes, or one button per
 * subtype otherwise. Each button's tag holds the project name, either the main type alone or
 * "mainType-subType". A click stores that name in AccountManager.sTempCePing.project and opens
 * MoreDetailActivity in preview mode for a result. A RESULT_OK from that screen is passed back to
 * this screen's caller and closes it.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravefen.commonlib.common.library.utils.UiUtils;
import com.easemob.chatuidemo.framework.AccountManager;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.user.model.XiaLingYing;

import java.util.ArrayList;

public class SelectProjectActivity extends Activity implements OnClickListener{
	/**
	 * Request code matched in onActivityResult to recognise the return from the preview screen.
	 */
	private static final int REQ_CONFORM = 1;
	
	private TextView mTitleCenter, mTitleRight;
	private LinearLayout mContentWrapper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		setContentView(R.layout.more_detail_activity);
		mTitleCenter = (TextView) findViewById(R.id.title_center_txt);
		mTitleRight = (TextView) findViewById(R.id.title_right_txt);
		mTitleCenter.setText("9.申请项目(9/9)");
		mTitleRight.setVisibility(View.GONE);
		mContentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);
		// Bottom padding of 20 pixels so the last button does not sit on the edge.
		mContentWrapper.setPadding(0, 0, 0, 20);
		initWrapper();
	}
	
	private void initWrapper(){
		XiaLingYing xly = AccountManager.getInstance().getXiaLingYing();
		ArrayList<XiaLingYing.XiaLingYingData> datas = xly.data;
		// Spacing of 12dp in pixels, used for padding and header margins; a third of it separates
		// buttons, e.g. 24px at density 2 gives an 8px gap.
		int divHeight = UiUtils.dipToPx(12);
		// A null data list leaves the screen with only its title.
		if(datas != null)
		for(XiaLingYing.XiaLingYingData data : datas){
			// A null or empty subtype list means the main type itself is the selectable project.
			if(data.subType == null || data.subType.size() == 0){
				TextView headTxt = new TextView(this);
				LinearLayout.LayoutParams revParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				headTxt.setTextSize(18);
				headTxt.setTextColor(getResources().getColor(R.color.txt_hint));
				headTxt.setText(data.mainType + ":");
				headTxt.setBackgroundResource(R.drawable.btn_bg_selector_no_corner);
				headTxt.setPadding(divHeight, divHeight, divHeight, divHeight);
				revParams.topMargin = divHeight;
				mContentWrapper.addView(headTxt, revParams);
				{
					Button btn = new Button(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = divHeight;
					lp.rightMargin = divHeight;
					lp.topMargin = divHeight / 3;
					btn.setPadding(divHeight, divHeight, divHeight, divHeight);
					btn.setBackgroundResource(R.drawable.bt_bg_green_selector);
					btn.setGravity(Gravity.CENTER);
					btn.setText(data.mainType);
					// The tag, not the displayed text, is what onClick stores as the project name.
					btn.setTag(data.mainType);
					btn.setTextSize(15);
					btn.setTextColor(Color.WHITE);
					mContentWrapper.addView(btn, lp);
					btn.setOnClickListener(this);
				}
			}else{
				TextView headTxt = new TextView(this);
				LinearLayout.LayoutParams revParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				headTxt.setTextSize(18);
				headTxt.setTextColor(getResources().getColor(R.color.txt_hint));
				headTxt.setText(data.mainType + ":");
				headTxt.setBackgroundResource(R.drawable.btn_bg_selector_no_corner);
				headTxt.setPadding(divHeight, divHeight, divHeight, divHeight);
				revParams.topMargin = divHeight;
				mContentWrapper.addView(headTxt, revParams);
				for(String subStr : data.subType){
					Button btn = new Button(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = divHeight;
					lp.rightMargin = divHeight;
					lp.topMargin = divHeight / 3;
					btn.setPadding(divHeight, divHeight, divHeight, divHeight);
					btn.setBackgroundResource(R.drawable.bt_bg_green_selector);
					btn.setGravity(Gravity.CENTER);
					btn.setText(subStr);
					// Combined name, e.g. main type "A" with subtype "B" gives "A-B".
					btn.setTag(data.mainType + "-" + subStr);
					btn.setTextSize(15);
					btn.setTextColor(Color.WHITE);
					mContentWrapper.addView(btn, lp);
					btn.setOnClickListener(this);
				}
			}
		}
	}
	
	public void doBack(View view){
		finish();
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Only views whose tag is a String are handled; headers get no listener and no tag.
		if(tag instanceof String){
			String projectName = (String) tag;
			// Stored in a shared static field before opening the next screen, rather than passed
			// as an intent extra.
			AccountManager.sTempCePing.project = projectName;
			Intent intent = new Intent(this, MoreDetailActivity.class);
			intent.putExtra(MoreDetailActivity.KEY_MODE_PREVIEW, "1");
			intent.putExtra(MoreDetailActivity.KEY_HX_ID, AccountManager.getInstance().getHxId());
			startActivityForResult(intent, REQ_CONFORM);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the preview closes this screen; backing out of the preview leaves
		// the choices shown.
		if(requestCode == REQ_CONFORM && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
}
