/*
 * Collects a user's profile (name, child name for parents, gender, location, high school, exam
 * year, subject, email) and keeps each value in the Controller key-value cache, both as it is
 * picked and again on validation. Pickers are ChooseItemDialog instances held one at a time in
 * mShowingDialog, which each new dialog replaces. The location picker chains province, city and
 * district dialogs and caches their ids, and the high-school lookup needs the cached city and
 * district ids before it can run. Next validates the fields, then opens the head-picture screen,
 * and an OK result from it is passed back before this screen closes.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravefen.commonlib.common.library.utils.UiUtils;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.task.BlockUITask;
import com.easemob.chatuidemo.utils.CalendarUtils;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.RegionManager;
import com.easemob.chatuidemo.utils.ToastUtil;
import com.easemob.chatuidemo.widget.ChooseItemDialog;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.utils.DialogUtil;
import com.fenvavio.highschool.utils.SchemeUtil;

import java.util.ArrayList;

public class DetailInfoActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtName, mEtEmail,mEtChildName;
	private TextView mTvSex, mTvLocation, mTvYear, mTvSubject,mEtSchool;
	private ViewGroup mChildWrapper, mLocationWrapper, mYearWrapper, mSubjectWrapper;
	private Dialog mInputHighSchoolDialog;
	/**
	 * Holds only the most recently created picker, so onDestroy can dismiss just that one.
	 */
	private ChooseItemDialog mShowingDialog;
	private RegionManager mRegionManager;
    /**
     * Read once in onCreate; the parent role adds the child-name field to both the layout and the
     * validation.
     */
    private String mUserType;

	private static final int REQUEST_CODE_NEXT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mUserType = Controller.getFromCache("userType");
		mRegionManager = RegionManager.getInstance(getApplicationContext());
		initUi();
	}
	
	/**
	 * Relabels a title as optional by appending a second line. The span covers the last 4
	 * characters, the bracketed suffix without the newline, so only that suffix is drawn at 14sp
	 * in the hint colour.
	 */
	private void addTitleSpan(int txtId,String str){
		TextAppearanceSpan span = new TextAppearanceSpan(null, 0, UiUtils.spToPx(14), ColorStateList.valueOf(getResources().getColor(R.color.txt_hint)),null);
		TextView titleView = (TextView) findViewById(txtId);
		SpannableString title=  new SpannableString(str+"\n(选填)");
		title.setSpan(span, title.length() - 4, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(title);
	}

	private void initUi() {
		setContentView(R.layout.detail_info);
		TextView titleTxt = (TextView) findViewById(R.id.title_center_txt);
		titleTxt.setText(R.string.title_detail_info);
		findViewById(R.id.title_back_wrapper).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);

        mChildWrapper = (ViewGroup) findViewById(R.id.child_info_wrapper);
        // The child section is shown only for parents; for any other role it keeps whatever
        // visibility the layout gives it.
        if(AccountManager.ROLE_PARENT.equals(mUserType)){
            mChildWrapper.setVisibility(View.VISIBLE);
            findViewById(R.id.child_info_divider).setVisibility(View.VISIBLE);
        }
        mEtChildName = (EditText) findViewById(R.id.et_child_name);

        mTvSex = (TextView) findViewById(R.id.content_sex);
		mEtName = (EditText) findViewById(R.id.et_name);
		mLocationWrapper = (ViewGroup) findViewById(R.id.location_wrapper);
		mTvLocation = (TextView) findViewById(R.id.content_location);
		mEtSchool = (TextView) findViewById(R.id.et_school_name);
		mYearWrapper = (ViewGroup) findViewById(R.id.year_wrapper);
		mTvYear = (TextView) findViewById(R.id.et_exam_year);
		mSubjectWrapper = (ViewGroup) findViewById(R.id.subject_wrapper);
		mTvSubject = (TextView) findViewById(R.id.et_subject);
		mEtEmail = (EditText) findViewById(R.id.et_email);

		addTitleSpan(R.id.title_school_name,"高中");
		addTitleSpan(R.id.title_exam_year,"高考时间");
		addTitleSpan(R.id.title_subject,"文理分科");
		addTitleSpan(R.id.title_email,"邮箱");
	
		findViewById(R.id.sex_wrapper).setOnClickListener(this);
		mLocationWrapper.setOnClickListener(this);
		mYearWrapper.setOnClickListener(this);
		mSubjectWrapper.setOnClickListener(this);
		findViewById(R.id.high_school_wrapper).setOnClickListener(this);

        // load from cache
		String name = Controller.getFromCache("name");
		// Fields are filled from the cache so that values from an earlier visit come back.
		mEtName.setText(name == null?"":name);

        if(AccountManager.ROLE_PARENT.equals(mUserType)){
            String childName = Controller.getFromCache("childName");
            mEtChildName.setText(childName == null? "" : childName);
        }

		String gender = Controller.getFromCache("gender");
        // A missing gender is cached as male, so the label and the cache match even if the picker
        // is never opened.
        if(TextUtils.isEmpty(gender)){

            Controller.putToCache("gender", AccountManager.GENDER_MALE);
            gender = AccountManager.GENDER_MALE;
        }
        // Any cached value other than GENDER_MALE is shown as female.
        if(gender.equals(AccountManager.GENDER_MALE)){
			mTvSex.setText(AccountManager.Gender.MALE.desc);
		} else{
			mTvSex.setText(AccountManager.Gender.FEMALE.desc);
		}

		String location = Controller.getFromCache("location_display");
		if(!TextUtils.isEmpty(location)){
			mTvLocation.setText(location);
		}
		
		String highSchool = Controller.getFromCache("highSchool");
		if(!TextUtils.isEmpty(highSchool)){
		    mEtSchool.setText(highSchool);
		}
		
		String year = Controller.getFromCache("exam_year");
		if(!TextUtils.isEmpty(year)){
		    mTvYear.setText(year);
		}

		String subject = Controller.getFromCache("subject");

		if(!TextUtils.isEmpty(subject)){

			// The cache holds the subject id, not its label, so the id is mapped back to a Subject
			// to get the text to show.
			AccountManager.Subject chosenSubject = AccountManager.Subject.findSubjectById(subject);
			mTvSubject.setText(chosenSubject.desc);
		}
		
		String email = Controller.getFromCache("email");
		if(!TextUtils.isEmpty(email)){
		    mEtEmail.setText(email);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.title_back_wrapper){
			finish();
		} else if(id == R.id.sex_wrapper){
            String[] genders = new String[2];
            genders[0] = AccountManager.Gender.FEMALE.desc;
            genders[1] = AccountManager.Gender.MALE.desc;

            // The label picked is mapped back to a Gender by its description, and that gender's id
            // is cached.
            mShowingDialog = new ChooseItemDialog(this, "", genders,new ChooseItemDialog.DialogItemSelectedListener() {

                @Override
                public void onItemClick(int position, String data) {
                    AccountManager.Gender  gender = AccountManager.Gender.findByDesc(data);
                    Controller.putToCache("gender", "" + gender.id);
                    mTvSex.setText(data);
                }
            });
            mShowingDialog.show();
		} else if(id == R.id.location_wrapper){
			// The first dialog lists province names. Its position is then used as an index into
			// getAllProvinces, so both lists must share the same order.
			mShowingDialog = new ChooseItemDialog(this, true,null, "",mRegionManager.getAllProvincesNames(), new ChooseItemDialog.DialogItemSelectedListener() {
                @Override
                public void onItemClick(int pos, String data) {
                    ArrayList<RegionManager.Province> provinces = mRegionManager.getAllProvinces();
                    if(provinces != null){
                        RegionManager.Province province = provinces.get(pos);
                        final int pid = province.id;
                        // The city list is filtered by the chosen province's id, and the same pid
                        // is used again to find the picked city.
                        mShowingDialog = new ChooseItemDialog(DetailInfoActivity.this, "", mRegionManager.getCityNamesByPid(pid), new ChooseItemDialog.DialogItemSelectedListener() {
                            @Override
                            public void onItemClick(int position, String data) {
                                ArrayList<RegionManager.City> citys = mRegionManager.getCitiesByPid(pid);
                                if(citys != null){
                                    final RegionManager.City city = citys.get(position);
                                    final ArrayList<RegionManager.District> districts = city.districts;
                                    String[] districtNames = RegionManager.getDistrictNames(districts);
                                    // Districts come straight from the chosen city. The ids for
                                    // all three levels are cached only once a district is picked,
                                    // so an abandoned chain leaves the earlier location in place.
                                    mShowingDialog = new ChooseItemDialog(DetailInfoActivity.this, "", districtNames, new ChooseItemDialog.DialogItemSelectedListener() {
                                        @Override
                                        public void onItemClick(int position, String data) {
                                            RegionManager.District district = districts.get(position);
                                            Controller.putToCache("location_district", "" + district.id);
                                            Controller.putToCache("location_province", "" + city.pid);
                                            Controller.putToCache("location_city", "" + city.id);

                                            String provinceName = mRegionManager.getProvinceNameByPid(city.pid);
                                            String cityName = city.cityName;
                                            String districtName = district.name;
                                            String displayName;
                                            // When the province and city names match (ignoring
                                            // case), the city is left out. For example, province
                                            // A, city A and district B give "AB", while province
                                            // A, city C and district B give "ACB".
                                            if(provinceName != null && provinceName.equalsIgnoreCase(cityName)){
                                                displayName = provinceName+districtName;
                                            } else{
                                                displayName = provinceName + cityName + districtName;
                                            }
                                            Controller.putToCache("location_display", displayName);
                                            mTvLocation.setText(displayName);
                                        }
                                    });
                                    mShowingDialog.show();
                                }
                            }
                        });
                        mShowingDialog.show();
                    }
                }
        });
			mShowingDialog.show();
		} else if(id == R.id.year_wrapper){
			int year = CalendarUtils.getCurrentYear();
			String[] years = new String[4];
			// If the current year is Y, the post-increment fills the list with Y, Y+1, Y+2 and Y+3
			// in that order.
			for (int i=0;i<4;i++){
				years[i] = year++ +"";
			}
			mShowingDialog = new ChooseItemDialog(this, "", years, new ChooseItemDialog.DialogItemSelectedListener() {

                @Override
                public void onItemClick(int position, String data) {
                    Controller.putToCache("exam_year", data);
                    mTvYear.setText(data);
                }
            });
			mShowingDialog.show();
		} else if(id == R.id.subject_wrapper){
			String[] subjects = new String[3];
			subjects[0] = AccountManager.Subject.Wen.desc;
			subjects[1] = AccountManager.Subject.LI.desc;
			subjects[2] = AccountManager.Subject.OTHER.desc;

			mShowingDialog = new ChooseItemDialog(this, "", subjects,new ChooseItemDialog.DialogItemSelectedListener() {

                @Override
                public void onItemClick(int position, String data) {
                    // The cache stores the subject id found from the chosen label, matching how
                    // the subject is read back in initUi.
                    AccountManager.Subject  subject = AccountManager.Subject.findSubjectByName(data);
                    Controller.putToCache("subject", "" + subject.id);
                    mTvSubject.setText(data);
                }
            });
			mShowingDialog.show();
		} else if(id == R.id.high_school_wrapper){
		    // These ids exist only after the location picker has finished at the district level.
		    String cid = Controller.getFromCache("location_city");
		    String did = Controller.getFromCache("location_district");
            if(!TextUtils.isEmpty(did) && !TextUtils.isEmpty(cid)){
                // The cached ids are stored as strings and parsed back to ints, and they are used
                // to get the city and district names for the lookup.
                String districtName = mRegionManager.getDistrictNameById(Integer.valueOf(cid),Integer.valueOf(did));
                RegionManager.City city = mRegionManager.getCityById(Integer.valueOf(cid));
                QueryHighSchoolTask task = new QueryHighSchoolTask(DetailInfoActivity.this, "正在查询所在的高中", false,city.cityName,districtName);
                task.execute();
            } else{
                ToastUtil.showToast(getApplicationContext(), getString(R.string.please_choose_district_first));
            }
		} else if(id == R.id.next){
			if(checkInfoValidate()){
				// An OK result from the head-picture screen comes back under REQUEST_CODE_NEXT, so
				// it also finishes this screen with OK.
				SchemeUtil.startSchemeForResult(DetailInfoActivity.this, ChooseHeadActivity.createScheme(ChooseHeadActivity.FROM_COMPLETE_INFO), REQUEST_CODE_NEXT);
			}
		}
	}

	/**
	 * Returns true only if every required field passes. Each value that passes is cached as soon
	 * as it is checked, so a later failure still leaves the earlier values stored.
	 */
	private boolean checkInfoValidate(){
		String name = mEtName.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			 ToastUtil.showToast(getApplicationContext(), getString(R.string.name_not_null));
			 mEtName.requestFocus();
			 return false;
		} else if(!name.matches("[\\u4e00-\\u9fa5a-zA-Z\\. ]{2,15}")){
			 ToastUtil.showToast(getApplicationContext(), getString(R.string.name_format_fault));
			 mEtName.requestFocus();
			 return false;
		} else{
			Controller.putToCache("name", name);// 先缓存
        }

        if(AccountManager.ROLE_PARENT.equals(mUserType)){
            String childName = mEtChildName.getText().toString().trim();
            if(TextUtils.isEmpty(childName)){
                ToastUtil.showToast(getApplicationContext(), getString(R.string.child_name_not_null));
                mEtChildName.requestFocus();
                return false;
            } else if(!childName.matches("[\\u4e00-\\u9fa5a-zA-Z\\. ]{2,15}")){
                ToastUtil.showToast(getApplicationContext(), getString(R.string.name_format_fault));
                mEtChildName.requestFocus();
                return false;
            }else{
                Controller.putToCache("childName", childName);// 先缓存
            }
        }

		// The gender is taken from the label shown rather than the cache, and any label other than
		// the male description is stored as female.
		String gender = mTvSex.getText().toString();
        String male = AccountManager.Gender.MALE.desc;
        Controller.putToCache("gender", male.equalsIgnoreCase(gender) ? AccountManager.GENDER_MALE: AccountManager.GENDER_FEMALE);

		// The location is required, and the check uses the cached province id because the label
		// alone cannot show whether a district was picked.
		String province = Controller.getFromCache("location_province");
		if(TextUtils.isEmpty(province)){
			ToastUtil.showToast(getApplicationContext(), getString(R.string.city_not_null));
			return false;
		}
		// The email is optional, so it is only trimmed and cached, with no format check.
		Controller.putToCache("email", mEtEmail.getText().toString().trim());

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from the head-picture screen is passed back and this screen closes, so
		// callers see a single OK for the whole flow.
		if(requestCode == REQUEST_CODE_NEXT && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both dialogs are dismissed so none is left attached to the destroyed activity.
		CommonUtils.dismissDialog(mInputHighSchoolDialog);
		CommonUtils.dismissDialog(mShowingDialog);
	}

	/**
	 * A BlockUITask that shows the given message while it runs; the lookup is done in
	 * doInBackground and the result is handled in onPostExecute.
	 */
	class QueryHighSchoolTask extends BlockUITask{
		private String mDistrictName;
		private String mCityName;
		public QueryHighSchoolTask(Activity activity, String msg,boolean needNet,String cityName,String districtName) {
			super(activity, msg, needNet);
			this.mDistrictName = districtName;
			this.mCityName = cityName;
		}

		@Override
		protected Object doInBackground(Void... params) {
			return mRegionManager.getHighSchoolsByDistrictName(mDistrictName,mCityName);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result != null){
				final ArrayList<RegionManager.HighSchool> highSchools = (ArrayList<RegionManager.HighSchool>)result;
				if(highSchools.size() > 0){
					// The array has one slot more than the number of schools, for a manual-entry
					// item at the end. For example, 3 schools give 4 entries with the manual item
					// at index 3, and length becomes 4.
					final String[] highSchoolNames = new String[highSchools.size() + 1];
					int i = 0;

					for(RegionManager.HighSchool s : highSchools){
						highSchoolNames[i++] =  s.name;
					}

                    highSchoolNames[i] = "其他(手动输入)";
                    final int length = i + 1;
					mShowingDialog = new ChooseItemDialog(DetailInfoActivity.this, "", highSchoolNames,new ChooseItemDialog.DialogItemSelectedListener() {

                        @Override
                        public void onItemClick(int position, String data) {
                            // Positions up to length - 2 index the school list directly, and the
                            // last position opens free-text input instead.
                            if (position <= length - 2) {
                                RegionManager.HighSchool school = highSchools.get(position);
                                mEtSchool.setText(school.name);
                                Controller.putToCache("highSchool", school.name);
                            } else if (position == length - 1) {
                                // "其他(手动输入)"选项
                                showHighSchoolInputDialog();
                            }
                        }
                    });
					mShowingDialog.show();
				} else{
					// An empty list and a null result both go straight to manual input, so a high
					// school can still be entered.
					showHighSchoolInputDialog();	
				}
			} else{
				showHighSchoolInputDialog();	
			}
		}
	}
	
	
	/**
	 * The confirmed text is shown and cached as the high school just like a picked school; it
	 * replaces the previous input dialog reference, which onDestroy dismisses.
	 */
	private void showHighSchoolInputDialog(){
		 mInputHighSchoolDialog = DialogUtil.createInputDialog(this, getString(R.string.input_high_school_hint), new DialogUtil.OnConfirmedListener() {
				
				@Override
				public void onConfirmClick(String inputString) {
					mEtSchool.setText(inputString);
					Controller.putToCache("highSchool", inputString);
				}
			});
		 	mInputHighSchoolDialog.show();
	}
}
