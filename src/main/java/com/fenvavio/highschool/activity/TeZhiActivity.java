/*
 * Lets the user add, edit and delete free-text quality entries kept in the shared list
 * AccountManager.sTempCePing.otherGoodTeZhi, then go on to project selection. Each confirmed
 * dialog changes that shared list and then calls initWrapper, which rebuilds every row from it.
 * The title's right button starts SelectProjectActivity for a result, and an OK result from it
 * makes this screen return OK and finish too.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.framework.AccountManager;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.user.model.CePingData;
import com.fenvavio.highschool.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class TeZhiActivity extends Activity implements View.OnClickListener {
	private static final int REQ_PROJECT = 1;

	public static CePingData.ShiJian sShiJian;

	private TextView mTitleCenter;
	private TextView mTitleRight;

	private LinearLayout mContentWrapper;

	/**
	 * Holds the most recent input dialog; each row or add click replaces it with a new one.
	 */
	private Dialog mInputHighSchoolDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.more_detail_activity);

		mTitleCenter = (TextView) findViewById(R.id.title_center_txt);
		mTitleRight = (TextView) findViewById(R.id.title_right_txt);

		mTitleCenter.setText("8.其他突出品质(8/9)");
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleRight.setText("下一步");
		mTitleRight.setOnClickListener(this);

		mContentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);

		initWrapper();
	}

	private void initWrapper() {
		// The container is rebuilt from the list each time, so clearing it first keeps rows from
		// being added twice after an edit.
		mContentWrapper.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		boolean eidtable = true;

		ScoreActivity.ItemViewHolder scoreHolder = new ScoreActivity.ItemViewHolder();
		scoreHolder.initView(inflater, mContentWrapper, eidtable);
		scoreHolder.title.setText("其他突出品质");
		scoreHolder.add.setOnClickListener(this);
		scoreHolder.add.setText("添加突出品质");

		// A null or empty list shows only the header and its add button, and empty strings are
		// skipped.
		List<String> tezhi = AccountManager.sTempCePing.otherGoodTeZhi;
		if (tezhi != null && tezhi.size() > 0) {
			for (String exp : tezhi) {
				if (!TextUtils.isEmpty(exp)) {
					// Each row's clicks go to onClick, which finds the entry to edit through the
					// row's String tag.
					scoreHolder.addRowData(inflater, exp, eidtable, exp).setOnClickListener(this);
				}
			}
		}

		mContentWrapper.addView(scoreHolder.root);
	}

	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_right_txt) {
			// 下一步
			Intent intent = new Intent(this, SelectProjectActivity.class);
			startActivityForResult(intent, REQ_PROJECT);
		} else if (id == R.id.more_detail_item_row) {
			Object tag = v.getTag();
			if (tag instanceof String) {
				// Entries are found by value, so duplicates resolve to the first match: in
				// ["a","b","a"], editing either "a" changes index 0. Confirming empty input
				// deletes the entry.
				final String teZhi = (String) tag;
				mInputHighSchoolDialog = DialogUtil.createInputDialog(this, "突出特质", teZhi, new DialogUtil.OnConfirmedListener() {
					@Override
					public void onConfirmClick(String intputString) {
						if (TextUtils.isEmpty(intputString)) {
							AccountManager.sTempCePing.otherGoodTeZhi.remove(teZhi);
							initWrapper();
						} else {
							// The entry is replaced at the same position to keep order: in
							// ["a","b"], changing "b" to "c" gives index 1 and then ["a","c"].
							int index = AccountManager.sTempCePing.otherGoodTeZhi.indexOf(teZhi);
							AccountManager.sTempCePing.otherGoodTeZhi.remove(index);
							AccountManager.sTempCePing.otherGoodTeZhi.add(index, intputString);
							initWrapper();
						}
					}
				});
				mInputHighSchoolDialog.show();
			}

		} else if (id == R.id.add) {
			mInputHighSchoolDialog = DialogUtil.createInputDialog(this, "突出特质", "", new DialogUtil.OnConfirmedListener() {
				@Override
				public void onConfirmClick(String intputString) {
					if (!TextUtils.isEmpty(intputString)) {
						// The list may still be null on the first add, so it is created here
						// before use.
						if (AccountManager.sTempCePing.otherGoodTeZhi == null) {
							AccountManager.sTempCePing.otherGoodTeZhi = new ArrayList<String>();
						}
						AccountManager.sTempCePing.otherGoodTeZhi.add(intputString);
						initWrapper();
					}
				}
			});
			mInputHighSchoolDialog.show();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is passed back; any other result leaves this screen open.
		if (requestCode == REQ_PROJECT && resultCode == Activity.RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
