/*
 * Collects a teacher's profile details (name, university, department and an optional email) before
 * moving on to choosing a head picture. Fields are prefilled from Controller's cache, and each
 * choice made in the pickers is written straight back to that cache, so the cache is the state
 * shared between this screen and later ones. University must be picked before department, because
 * the university choice decides which string array the department picker shows. Pressing next
 * validates and saves the fields, then opens ChooseHeadActivity; when that returns RESULT_OK this
 * screen passes RESULT_OK on and closes.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravefen.commonlib.common.library.utils.UiUtils;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.ToastUtil;
import com.easemob.chatuidemo.widget.ChooseItemDialog;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.utils.SchemeUtil;

public class DetailInfoForTeacherActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code for ChooseHeadActivity, matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_NEXT = 1;
	private TextView mEtUniversity;
	private TextView mEtDepartment;
	private ViewGroup mUniversityWrapper;
	private ViewGroup mDepartmentWrapper;
	private EditText mEtName;
	private EditText mEtEmail;

	private String mUserType;
	private ChooseItemDialog mShowingDialog;
	/**
	 * Array resource for the department picker; 0 means no university has been chosen yet. It
	 * stays 0 until a university is picked in this screen's dialog, even when a cached university
	 * is prefilled in the field.
	 */
	private int mWhichDepartmentResId = 0;
	private Dialog mInputHighSchoolDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserType = Controller.getFromCache("userType");
		initUi();
	}

	private void initUi() {
		setContentView(R.layout.detail_info_for_teacher);
		((TextView)findViewById(R.id.title_center_txt)).setText(R.string.title_detail_info);
		findViewById(R.id.title_back_wrapper).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		mUniversityWrapper = (ViewGroup) findViewById(R.id.university_wrapper);
		mDepartmentWrapper = (ViewGroup) findViewById(R.id.department_wrapper);
		mEtUniversity = (TextView) findViewById(R.id.et_university);
		mEtDepartment = (TextView) findViewById(R.id.et_department);
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtEmail = (EditText) findViewById(R.id.et_email);
		// The email title gets a smaller, hint-coloured suffix that marks the field as optional.
		addTitleSpan(R.id.title_email, "邮箱");

		mUniversityWrapper.setOnClickListener(this);
		mDepartmentWrapper.setOnClickListener(this);

		String name = Controller.getFromCache("name");
		// A null from the cache becomes an empty field rather than the text "null".
		mEtName.setText(name == null ? "" : name);

		String university = Controller.getFromCache("university");
		if (!TextUtils.isEmpty(university)) {
			mEtUniversity.setText(university);
		}

		String department = Controller.getFromCache("department");
		if (!TextUtils.isEmpty(department)) {
			mEtDepartment.setText(department);
		}

		String email = Controller.getFromCache("email");
		if(!TextUtils.isEmpty(email)){
			mEtEmail.setText(email);
		}

	}

	/**
	 * Sets the TextView to the given text, a line break and a parenthesised suffix, restyling only
	 * the suffix at 14sp in the hint colour.
	 */
	private void addTitleSpan(int txtId, String text) {
		TextAppearanceSpan span = new TextAppearanceSpan(null, 0,
				UiUtils.spToPx(14), ColorStateList.valueOf(getResources()
						.getColor(R.color.txt_hint)), null);
		TextView titleView = (TextView) findViewById(txtId);
		SpannableString title = new SpannableString(text + "\n(选填)");
		// The suffix "(选填)" is 4 characters, so the span runs from length-4 to length; with "邮箱"
		// the whole string is 7 characters (2 + newline + 4), the span covers 3..7, and the title
		// and newline keep their normal style.
		title.setSpan(span, title.length() - 4, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_wrapper:
			finish();
			break;
		case R.id.university_wrapper:
			// The listener below updates both cache and field and decides which department list
			// applies.
			mShowingDialog = new ChooseItemDialog(this, "",
					getResources().getStringArray(R.array.university_list),
					new ChooseItemDialog.DialogItemSelectedListener() {
						@Override
						public void onItemClick(int position, String data) {
							// A department belongs to one university's list, so another university clears it.
							if (!data.equals(Controller.getFromCache("university"))) {
								Controller.putToCache("department", "");
								mEtDepartment.setText("");
							}
							Controller.putToCache("university", data);
							mEtUniversity.setText(data);
							// Position 0 selects department_list and position 1
							// zhaosheng_group_list; any other position leaves the previous array
							// in place.
							if(position==0){
								mWhichDepartmentResId = R.array.department_list;
							}else if(position ==1){
								mWhichDepartmentResId = R.array.zhaosheng_group_list;
							}
						}
					});
			mShowingDialog.show();
			break;
		case R.id.department_wrapper:
			// Without a chosen university there is no list to show, so a toast asks for the
			// university first.
			if (mWhichDepartmentResId == 0) {
				ToastUtil.showToast(getApplicationContext(),
						getString(R.string.choose_university_first));
			} else {
				mShowingDialog = new ChooseItemDialog(
						this,
						"",
						getResources().getStringArray(mWhichDepartmentResId),
						new ChooseItemDialog.DialogItemSelectedListener() {
							@Override
							public void onItemClick(int position, String data) {
								// The chosen department is cached at once, so it survives leaving
								// the screen even without pressing next.
								Controller.putToCache("department", ""
										+ data);
								mEtDepartment.setText(data);
							}

						});
				mShowingDialog.show();
			}
			break;

		case R.id.next:
			// Only a passing check, which also saves the fields to the cache, opens the head
			// picker.
			if(checkInfoValidate()){
				SchemeUtil.startSchemeForResult(this,
						ChooseHeadActivity.createScheme(ChooseHeadActivity.FROM_COMPLETE_INFO), REQUEST_CODE_NEXT);
			}
			break;
		}
	}

	/**
	 * Returns false at the first failing check after a toast and focusing that field; returns true
	 * once name and university pass, having cached name, university, department and email.
	 * Department and email may be empty.
	 */
	private boolean checkInfoValidate() {
		boolean validate = false;
		String name = mEtName.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			ToastUtil.showToast(getApplicationContext(),
					getString(R.string.name_not_null));
			mEtName.requestFocus();
			return validate;
		}else{
			// Name must be 2 to 15 characters drawn from CJK ideographs U+4E00..U+9FA5, Latin
			// letters, dots and spaces; "Li Ming" passes, "A" or "Li3" fails.
			if(!name.matches("[\\u4e00-\\u9fa5a-zA-Z\\. ]{2,15}")){
				ToastUtil.showToast(getApplicationContext(),
					getString(R.string.name_format_fault));
				mEtName.requestFocus();
				return validate;
			}
		}

		Controller.putToCache("name", name);

		String university = mEtUniversity.getText().toString().trim();
		if(TextUtils.isEmpty(university)){
			ToastUtil.showToast(getApplicationContext(),
					getString(R.string.school_not_null));
			mEtUniversity.requestFocus();
			return validate;
		}

		Controller.putToCache("university", university);

		String department = mEtDepartment.getText().toString().trim();
		// An empty department or email is cached as an empty string, overwriting any earlier
		// value.
		Controller.putToCache("department", department);
		Controller.putToCache("email", mEtEmail.getText().toString().trim());

		//数据验证通过
		validate = true;
		return validate;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the head picker ends this screen; a cancel leaves the user
		// here to edit.
		if ((requestCode == REQUEST_CODE_NEXT) && resultCode==Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a picker from outliving the activity window.
		CommonUtils.dismissDialog(mInputHighSchoolDialog);
		CommonUtils.dismissDialog(mShowingDialog);
	}

}
