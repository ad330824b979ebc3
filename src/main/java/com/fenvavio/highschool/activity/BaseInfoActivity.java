/*
 * Shows the signed-in account's profile fields as a list of rows and lets the user edit most of
 * them. initInfoWrapper reads each value from AccountManager into an ItemModel and inflates one
 * row per model, with an ItemViewHolder bound to it. A click on a row is dispatched on the model's
 * tag to an input dialog, a chooser dialog or another activity. Each confirmed change is sent to
 * the server by UpdateInfoTask. Only on success does the listener update the row text, the cached
 * MyUser and AccountManager, in that order. The high-school edit first looks up schools for the
 * user's district through QueryHighSchoolTask, and falls back to manual input.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChooseInterestedSubjectActivity;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.framework.http.NetWorkException;
import com.easemob.chatuidemo.model.response.BaseResponse;
import com.easemob.chatuidemo.task.BlockUITask;
import com.easemob.chatuidemo.utils.CalendarUtils;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.LogUtil;
import com.easemob.chatuidemo.utils.RegionManager;
import com.easemob.chatuidemo.widget.ChooseItemDialog;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.database.MyUserManager;
import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.highschool.utils.DialogUtil;

import java.util.ArrayList;

public class BaseInfoActivity extends Activity {
	private TextView mTitleCenter;
	private LinearLayout mInfoWrapper;
	private AccountManager mAccountManager;
	private RegionManager mRegionManager;
	/**
	 * Holds whichever text-input dialog was created last; the child name, email and high-school
	 * editors all reuse it.
	 */
	private Dialog mInputHighSchoolDialog;
	/**
	 * Holds the chooser dialog created last, whether for exam year, subject or the high-school
	 * list.
	 */
	private ChooseItemDialog mShowingDialog;
	/**
	 * Kept in the same order as the rows in mInfoWrapper; onActivityResult searches it by tag to
	 * reach a row's view holder.
	 */
	private ArrayList<ItemModel> mItemModels; // 个人信息条目集
	/**
	 * Used both as the request code and as the "from" extra sent to the subject chooser.
	 */
	private static final int REQUEST_FAVORIATE_SUBJECTS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_info_activity);
		mTitleCenter = (TextView) findViewById(R.id.title_center_txt);
		mTitleCenter.setText("基本信息");

		mInfoWrapper = (LinearLayout) findViewById(R.id.info_wrapper);
		mAccountManager = AccountManager.getInstance();
		mRegionManager = RegionManager.getInstance(this);
		mItemModels = new ArrayList<BaseInfoActivity.ItemModel>();
		initInfoWrapper();
	}

	/**
	 * Parent accounts get an extra student-name row, so the list has seven or eight rows. Location
	 * and phone are display-only.
	 */
	private void initInfoWrapper() {
		mItemModels.add(new ItemModel("所在地", mAccountManager
				.get("location_display"), "location_display", false));

		if (mAccountManager.getUserTypeId() == AccountManager.UserType.Parent.id) {
			mItemModels.add(new ItemModel("学生姓名", mAccountManager
					.get("childName"), "childName", true));
		}

		mItemModels.add(new ItemModel("高中", mAccountManager
				.get("highSchool"), "highSchool", true));
		mItemModels.add(new ItemModel("高考时间", mAccountManager
				.get("exam_year"), "exam_year", true));
		String subId = mAccountManager.get("subject");
		ItemModel subjectModel;
		// The subject is stored as an id string but shown by its description; an unknown or
		// missing id shows empty text.
		AccountManager.Subject sub = AccountManager.Subject.findSubjectById(subId);
		if (sub != null) {
			subjectModel = new ItemModel("文理分科", sub.desc, "subject", true);
		} else {
			subjectModel = new ItemModel("文理分科", "", "subject", true);
		}
		mItemModels.add(subjectModel);
		mItemModels.add(new ItemModel("关注专业", mAccountManager
				.get("favorite_subjects"), "favorite_subjects",
				true));
		mItemModels
				.add(new ItemModel("邮箱", mAccountManager.get("email"), "email",
						true));
		// The phone number comes from getPhoneNumber rather than a keyed get.
		mItemModels.add(new ItemModel("手机", mAccountManager.getPhoneNumber(), "phoneNumber",
				false));

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < mItemModels.size(); i++) {
			ViewGroup root = (ViewGroup) inflater.inflate(
					R.layout.profile_item, mInfoWrapper, false);
			mInfoWrapper.addView(root);
			// divider line
			if (i < mItemModels.size() - 1) {
				View divider = new View(this);
				divider.setBackgroundColor(getResources().getColor(R.color.divider));
				// Full-width line one pixel high.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				mInfoWrapper.addView(divider, params);
			}
			ItemViewHolder holder = new ItemViewHolder();
			holder.wrapper = root;
			holder.title = (TextView) root.findViewById(R.id.title);
			holder.desc = (TextView) root.findViewById(R.id.content);
			holder.arrow = (ImageView) root.findViewById(R.id.arrow);
			root.setTag(holder);
			// update links the model and holder in both directions, and also installs the click
			// listener.
			holder.update(mItemModels.get(i));
		}
	}

	/**
	 * Holds one row's views and its model, and handles the row's clicks. The childName and
	 * highSchool tags are matched ignoring case; the other tags must match exactly.
	 */
	class ItemViewHolder implements View.OnClickListener {
		View wrapper;
		TextView title;
		TextView desc;
		View arrow;
		private ItemModel model;

		public void update(ItemModel model) {
			this.model = model;
			// This back-reference lets onActivityResult reach the favorite-subjects row.
			model.viewHolder = this;
			title.setText(model.title);
			// Null content leaves the layout's default text in place.
			if (model.content != null) {
				desc.setText(model.content);
			}
			// A display-only row keeps its arrow's space (INVISIBLE, not GONE) and gets no click
			// listener.
			if (model.clickable == false) {
				arrow.setVisibility(View.INVISIBLE);
			} else {
				wrapper.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			// Each branch reads the current stored value and opens an editor. It drops the edit
			// when nothing changed; otherwise it sends a one-key bundle whose key matches the
			// AccountManager key.
			final String tag = model.tag;
			if ("childName".equalsIgnoreCase(tag)) {
				final String origChildName = mAccountManager.get("childName");
				mInputHighSchoolDialog = DialogUtil.createInputDialog(
						BaseInfoActivity.this, "请输入学生姓名", origChildName,
						new DialogUtil.OnConfirmedListener() {

							@Override
							public void onConfirmClick(String intputString) {
								Bundle bundle = new Bundle();
								// Null input becomes empty, and the text is trimmed before
								// comparing, so re-entering the same name with extra spaces counts
								// as no change.
								String s = intputString != null ? intputString
										.trim() : "";
								if (TextUtils.equals(s, origChildName)) { // 没改变
								} else {
									bundle.putString("childName", s);
									final String finalChildName = s;
									UpdateInfoTask task = new UpdateInfoTask(
											BaseInfoActivity.this, "正在更新资料",
											true, bundle,
											new OnSuccessListener() {

												@Override
												public void onSuccess(
														Object... result) {
													// After a successful update, the row text, the
													// cached user record and the account store are
													// updated in turn.
													desc.setText(finalChildName);
													MyUser user = MyUserManager
															.getMyUser(mAccountManager.getHxId());
													if (user != null) {
														user.childName = finalChildName;
													}
													MyUserManager.putMyUser(
															mAccountManager
																	.getHxId(),
															user);
													mAccountManager.put(
															"childName",
															finalChildName);
												}
											});
									CommonUtils.execute(task);
								}

							}
						});
				mInputHighSchoolDialog.show();
			} else if ("highSchool".equalsIgnoreCase(tag)) {
				// Receives the chosen school name as result[0], either from the
				// QueryHighSchoolTask chooser or from manual input, and starts the server update.
				OnSuccessListener listener = new OnSuccessListener() {

					@Override
					public void onSuccess(Object... result) {
						String highSchool = (String) result[0];
						Bundle bundle = new Bundle();
						bundle.putString("highSchool", highSchool);
						final String finalStr = highSchool;
						UpdateInfoTask task = new UpdateInfoTask(BaseInfoActivity.this,
								"正在更新资料", true, bundle,
								new OnSuccessListener() {

									@Override
									public void onSuccess(Object... result) {
										desc.setText(finalStr);
										MyUser user = MyUserManager
												.getMyUser(mAccountManager
														.getHxId());
										if (user != null) {
											user.highSchool = finalStr;
										}
										MyUserManager.putMyUser(mAccountManager
												.getHxId(), user);
										mAccountManager.put("highSchool",
												finalStr);
									}
								});
						CommonUtils.execute(task);
					}
				};
				// regionId must be stored as a decimal integer string for Integer.valueOf to parse
				// it.
				RegionManager.City city = mRegionManager
						.getCityById(Integer.valueOf(mAccountManager.get("regionId")));
				if (city != null) {
					String cityName = city.cityName;
					String region = mAccountManager
							.get("region");
					// The district is taken as the text after the city name in the stored region.
					// For example, with region "NorthCityEastDistrict" and cityName "NorthCity",
					// start is 0 and the district is "EastDistrict".
					int start = region.indexOf(cityName);
					if (start > -1) {
						String districtName = region.substring(
								start + cityName.length(), region.length());
						// The lookup is run with needNet false.
						new QueryHighSchoolTask(BaseInfoActivity.this,
								"正在查询所在的高中", false, city.cityName,
								districtName, listener).execute();
					} else {
						// When the city name is not found in the region text, the user types the
						// school name instead.
						showHighSchoolInputDialog(listener);
					}
				} else {
					showHighSchoolInputDialog(listener);
				}
			} else if ("exam_year".equals(tag)) {
				// Offers four years starting at the current year: Y, Y+1, Y+2 and Y+3.
				int currentYear = CalendarUtils.getCurrentYear();
				String[] strs = new String[4];
				for (int i = 0; i < 4; i++) {
					// The post-increment makes the first entry the current year itself.
					strs[i] = (currentYear++) + "";
				}
				mShowingDialog = new ChooseItemDialog(BaseInfoActivity.this, "",
						strs, new ChooseItemDialog.DialogItemSelectedListener() {

							@Override
							public void onItemClick(int position,
									final String data) {
								String year = mAccountManager.get("exam_year");
								if (TextUtils.equals(data, year)) { // 没改变
								} else {
									final String finalStr = data;
									Bundle bundle = new Bundle();
									bundle.putString("exam_year", data);
									UpdateInfoTask task = new UpdateInfoTask(
											BaseInfoActivity.this, "正在更新资料",
											true, bundle,
											new OnSuccessListener() {

												@Override
												public void onSuccess(
														Object... result) {
													desc.setText(finalStr);
													MyUser user = MyUserManager
															.getMyUser(mAccountManager
																	.getHxId());
													if (user != null) {
														// The cached user keeps the exam year as an int
														// parsed from the chosen text, while AccountManager
														// keeps the string.
														user.exam_year = Integer
																.valueOf(data);
													}
													MyUserManager.putMyUser(
															mAccountManager
																	.getHxId(),
															user);
													mAccountManager.put(
															"exam_year",
															finalStr);
												}

											});
									CommonUtils.execute(task);
								}
							}
						});

				mShowingDialog.show();
			} else if ("subject".equals(tag)) {
				// The chooser lists the three subject descriptions in the order Wen, LI, OTHER.
				String[] subjects = { AccountManager.Subject.Wen.desc, AccountManager.Subject.LI.desc,
						AccountManager.Subject.OTHER.desc };
				mShowingDialog = new ChooseItemDialog(BaseInfoActivity.this, "",
						subjects, new ChooseItemDialog.DialogItemSelectedListener() {

							@Override
							public void onItemClick(int position,
									final String data) {
								String subjectId = mAccountManager.get("subject");
								// Maps the chosen description back to its Subject, whose id is
								// what gets stored and sent.
								final AccountManager.Subject subjectIdNew = AccountManager.Subject
										.findSubjectByName(data);
								// Concatenating with "" turns the numeric id into a string, so it
								// can be compared with the stored id string.
								if (TextUtils.equals(subjectId, ""
										+ subjectIdNew.id)) { // 没改变
								} else {
									final String finalStr = data;
									Bundle bundle = new Bundle();
									// The id is sent in place of the description that the row
									// shows.
									bundle.putString("subject", "" + subjectIdNew.id);
									UpdateInfoTask task = new UpdateInfoTask(
											BaseInfoActivity.this, "正在更新资料",
											true, bundle,
											new OnSuccessListener() {

												@Override
												public void onSuccess(
														Object... result) {
													desc.setText(finalStr);
													MyUser user = MyUserManager
															.getMyUser(mAccountManager
																	.getHxId());
													if (user != null) {
														user.subject = subjectIdNew.id;
													}
													MyUserManager.putMyUser(
															mAccountManager
																	.getHxId(),
															user);
													mAccountManager.put(
															"subject",
															"" + subjectIdNew.id);
												}

											});
									CommonUtils.execute(task);
								}

							}
						});

				mShowingDialog.show();
			} else if ("email".equals(tag)) {
				final String oriEmail = mAccountManager.get("email");
				mInputHighSchoolDialog = DialogUtil.createInputDialog(
						BaseInfoActivity.this, "请输入邮箱", oriEmail,
						new DialogUtil.OnConfirmedListener() {

							@Override
							public void onConfirmClick(String intputString) {
								Bundle bundle = new Bundle();
								String s = intputString != null ? intputString
										.trim() : "";
								if (TextUtils.equals(s, oriEmail)) { // 没改变
								} else {
									bundle.putString("email", s);
									final String finalEmail = s;
									UpdateInfoTask task = new UpdateInfoTask(
											BaseInfoActivity.this, "正在更新资料",
											true, bundle,
											new OnSuccessListener() {

												@Override
												public void onSuccess(
														Object... result) {
													desc.setText(finalEmail);
													MyUser user = MyUserManager
															.getMyUser(mAccountManager
																	.getHxId());
													if (user != null) {
														user.email = finalEmail;
													}
													MyUserManager.putMyUser(
															mAccountManager
																	.getHxId(),
															user);
													mAccountManager.put(
															"email",
															finalEmail);
												}
											});
									CommonUtils.execute(task);
								}

							}
						});
				mInputHighSchoolDialog.show();
			} else if ("favorite_subjects".equals(tag)) { // 关注专业
				// The row is refreshed in onActivityResult from AccountManager's
				// "favorite_subjects" value once the chooser returns RESULT_OK.
				Intent intent = new Intent(BaseInfoActivity.this, ChooseInterestedSubjectActivity.class);
				intent.putExtra("from", REQUEST_FAVORIATE_SUBJECTS);
				startActivityForResult(intent, REQUEST_FAVORIATE_SUBJECTS);
			}
		}

	}

	/**
	 * Holds one row's data. The tag is both the AccountManager key and the click-dispatch key, and
	 * viewHolder stays null until the holder's update runs.
	 */
	static class ItemModel {
		String title;
		String content;
		String tag;
		boolean clickable;
		ItemViewHolder viewHolder;

		public ItemModel(String title, String content, String tag,
				boolean clickable) {
			super();
			this.title = title;
			this.content = content;
			this.tag = tag;
			this.clickable = clickable;
		}

	}

	/**
	 * Public with a single View parameter, the signature that an android:onClick layout attribute
	 * needs.
	 */
	public void doBack(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_FAVORIATE_SUBJECTS:
			// Any other result code leaves the row text unchanged.
			if (resultCode == RESULT_OK) {
				for (ItemModel model : mItemModels) {
					// Updates the row text directly through the holder saved on the model.
					if ("favorite_subjects".equals(model.tag)) {
						model.viewHolder.desc.setText(mAccountManager
								.get("favorite_subjects"));
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Free-text high-school entry, used when no city or district match is found, when the lookup
	 * returns nothing, or when the user picks the last "other" entry. The trimmed text reaches the
	 * listener only if it differs from the stored value, so clearing a non-empty name sends an
	 * empty string.
	 */
	private void showHighSchoolInputDialog(
			final OnSuccessListener successListener) {
		mInputHighSchoolDialog = DialogUtil.createInputDialog(
				BaseInfoActivity.this,
				getString(R.string.input_high_school_hint),
				new DialogUtil.OnConfirmedListener() {

					@Override
					public void onConfirmClick(String intputString) {
						String s = intputString != null ? intputString.trim() : "";
						if (TextUtils.equals(mAccountManager
								.get("highSchool"), s)) { // 没改变
						} else {
							if (successListener != null) {
								successListener.onSuccess(s);
							}
						}

					}
				});
		mInputHighSchoolDialog.show();
	}

	/**
	 * Looks up high schools by district and city in the background, then shows them in a chooser
	 * with a manual-entry option.
	 */
	class QueryHighSchoolTask extends BlockUITask {
		private OnSuccessListener mSuccessListener;
		private String mCityName;
		private String mDistrictName;

		public QueryHighSchoolTask(Activity activity, String msg,
				boolean needNet, String cityName, String districtName,
				OnSuccessListener listener) {
			super(activity, msg, needNet);
			this.mDistrictName = districtName;
			this.mCityName = cityName;
			mSuccessListener = listener;
		}

		@Override
		protected Object doInBackground(Void... params) {
			// Runs off the UI thread; a null or empty result leads to manual input in
			// onPostExecute.
			return mRegionManager
					.getHighSchoolsByDistrictName(mDistrictName, mCityName);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				final ArrayList<RegionManager.HighSchool> highSchools = (ArrayList<RegionManager.HighSchool>) result;
				if (highSchools.size() > 0) {
					// The array is one slot longer than the list so the manual-entry label can go
					// last. With 3 schools, length is 4: positions 0 to 2 index the list and
					// position 3 opens the input dialog.
					String[] highSchoolNames = new String[highSchools.size() + 1];
					int i = 0;
					for (RegionManager.HighSchool school : highSchools) {
						highSchoolNames[i++] = school.name;
					}
					highSchoolNames[i++] = "其他(手动输入)";
					final int length = i;
					mShowingDialog = new ChooseItemDialog(BaseInfoActivity.this,
							"", highSchoolNames,
							new ChooseItemDialog.DialogItemSelectedListener() {

								@Override
								public void onItemClick(int position,
										String data) {
									// Positions below the last entry line up with highSchools,
									// because the names were copied in list order.
									if (position <= length - 2) {
										RegionManager.HighSchool school = highSchools
												.get(position);
										String schoolName = school.name;
										if (TextUtils
												.equals(mAccountManager
														.get("highSchool"),
														schoolName)) {
											// 没变
										} else {
											if (mSuccessListener != null) {
												mSuccessListener
														.onSuccess(schoolName);
											}
										}

									} else if (position == length - 1) {
										showHighSchoolInputDialog(mSuccessListener);
									}
								}

							});
					mShowingDialog.show();
				} else {
					showHighSchoolInputDialog(mSuccessListener);
				}

			} else {
				showHighSchoolInputDialog(mSuccessListener);
			}
		}
	}

	/**
	 * A varargs callback. UpdateInfoTask calls it with no arguments, while the high-school
	 * listener expects one String.
	 */
	public static interface OnSuccessListener {
		public void onSuccess(Object... result);

	}

	/**
	 * Sends the bundle's fields to the server in the background. Being static, it holds no
	 * implicit reference to the activity.
	 */
	public static class UpdateInfoTask extends BlockUITask {
		OnSuccessListener successListener;
		Bundle bundle;

		public UpdateInfoTask(Activity activity, String msg, boolean needNet,
				Bundle bundle, OnSuccessListener listener) {
			super(activity, msg, needNet);
			this.successListener = listener;
			this.bundle = bundle;
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				return Controller.updateInfo(bundle);
			} catch (NetWorkException e) {
				e.printStackTrace();
				Controller.processNetWorkException(e);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A non-null result is cast to BaseResponse, which is the type Controller.updateInfo
			// is expected to return.
			if (result != null) {
				BaseResponse response = (BaseResponse) result;
				// errno 0 means success. Any other value goes to Controller.processError, and the
				// listener is not called, so no local copy changes.
				if (response.getErrno() == 0) {
					if (successListener != null) {
						successListener.onSuccess();
					}
				} else {
					Controller.processError(response);
				}
			}
		}
	}

}
