/*
 * Shows the account's profile screen. onCreateView reads the avatar URL, name and login state from
 * the AccountManager singleton fetched in onCreate, loads the avatar with Universal Image Loader
 * and sends each row's clicks to onClick. onClick dispatches on view id to scheme URIs through
 * SchemeUtil, to the feedback screen, to the avatar chooser or to logout. A new avatar comes back
 * through onActivityResult, which reloads the image. When the network image fails, both avatar
 * loads fall back to a locally stored file path.
 */
package com.fenvavio.highschool.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.ChooseHeadActivity;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.DeviceInfo;
import com.easemob.chatuidemo.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.activity.MoreDetailActivity;
import com.fenvavio.highschool.utils.SchemeUtil;
import com.fenvavio.highschool.view.RoundAngleImageView;

import java.io.File;

/**
 * "我的"主页
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request code shared by the chooser launch in onClick and the check in onActivityResult; both
	 * must use this value for a newly picked avatar to be shown.
	 */
	public static final int REQUEST_CHANGE_HEAD = 1;

	private RoundAngleImageView mIvHead;
	private TextView mTvName;
	private TextView mBtLogOut;
	private TextView moreDetailView;
	private TextView mBaseInfos;
	private TextView mCePing;
	private TextView mCePingList;
	
	/**
	 * Both singletons are set in onCreate, which the fragment lifecycle runs before onCreateView,
	 * so they are ready before any view code reads them.
	 */
	private ImageLoader mImageLoader;
	private AccountManager mAccountManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
		mAccountManager = AccountManager.getInstance();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.profile, container, false);
		// setLayerType exists only from API 11, so older devices skip this call and keep the
		// default layer type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			root.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		mIvHead = (RoundAngleImageView) root.findViewById(R.id.iv_head);
		mTvName = (TextView) root.findViewById(R.id.name);
		moreDetailView = (TextView) root.findViewById(R.id.more_details);
		moreDetailView.setOnClickListener(this);
		
		mBaseInfos = (TextView) root.findViewById(R.id.base_infos);
		mBaseInfos.setOnClickListener(this);
		
		mCePing = (TextView) root.findViewById(R.id.ceping); 
		mCePing.setOnClickListener(this);
		
		mCePingList = (TextView) root.findViewById(R.id.ceping_list);
		mCePingList.setOnClickListener(this);
		
		mBtLogOut = (TextView) root.findViewById(R.id.exit);

		mIvHead.setRound(true);
		
		final String headUrl = mAccountManager.get("photo");
		// On failure the loader shows R.drawable.photo, and the listener below may then replace it
		// with a local copy; loaded images are cached in memory and on disk.
		DisplayImageOptions option = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.photo).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// An empty or missing photo entry skips the network load entirely, so the view keeps
		// whatever image the layout gives it.
		if (!TextUtils.isEmpty(headUrl)) {
			mImageLoader.displayImage(headUrl, mIvHead, option, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					//从本地读取
					String localHeadUrl = mAccountManager
							.get("photo_local");

					// Fallback order: the path stored under photo_local, decoded at the pixel size
					// of 45 dp; otherwise the default drawable when the path is empty or the file
					// is missing. If the file exists but decodes to null, the image from
					// showImageOnFail stays.
					if (!TextUtils.isEmpty(localHeadUrl)) {
						final File file = new File(localHeadUrl);
						if (file.exists()) {
							Bitmap bmp = CommonUtils.decodeBitmapFromLocalFile(
									localHeadUrl, DeviceInfo.getInstance(getActivity()).convertDp2Px(45));
							if (bmp != null) {
								mIvHead.setImageBitmap(bmp);
							}
						} else {
							mIvHead.setImageResource(R.drawable.photo);
						}

					} else {
						mIvHead.setImageResource(R.drawable.photo);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// A completed load with a null bitmap is handled like a failure and shows the
					// default drawable.
					if(loadedImage != null){
						mIvHead.setImageBitmap(loadedImage);
					} else {
						mIvHead.setImageResource(R.drawable.photo);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}

		mTvName.setText(mAccountManager.get("name"));
		
		//login state
		if(AccountManager.getInstance().isLogin()) {
			mBtLogOut.setText(getString(R.string.button_logout));
		} else {
			mBtLogOut.setText(getString(R.string.login));	
		}//end for login
		
		root.findViewById(R.id.head_wrapper).setOnClickListener(this);
		mBtLogOut.setOnClickListener(this);
		root.findViewById(R.id.feed_back).setOnClickListener(this);
		root.findViewById(R.id.share_app).setOnClickListener(this);
		return root;
	}//end for on create view
	
	/**
	 * Opens the detail editor through a scheme built from 0 and the account's hx id; onClick calls
	 * it for the more_details row.
	 */
	public void gotoEditDetailInfo() {
		SchemeUtil.startScheme(getActivity(), 
				MoreDetailActivity.createScheme(
						0, mAccountManager.getHxId()));
	}

	@Override
	public void onClick(View v) {
		final int i = v.getId();
		// The exit view doubles as a login button; login state is read again at click time,
		// matching the label chosen in onCreateView.
		if (i == R.id.exit) {
			// 如果已经登录
			if(AccountManager.getInstance().isLogin()) {
				logout();
			} else {
			// 否则
				SchemeUtil.startScheme(getActivity(),
						"wddx://login");
			}			
		} else if (i == R.id.feed_back) {
			// Umeng's feedback agent opens its own feedback screen on top of the hosting activity.
			FeedbackAgent agent = new FeedbackAgent(getActivity());
			agent.startFeedbackActivity();
		}
		else if(i == R.id.head_wrapper) {
			// Passes this fragment so the result comes back to onActivityResult, which reloads the
			// avatar for REQUEST_CHANGE_HEAD.
			SchemeUtil.startSchemeForResult(
					this, ChooseHeadActivity
					.createScheme(ChooseHeadActivity.FROM_PROFILE),
					REQUEST_CHANGE_HEAD);
		}
		else if(i == R.id.more_details) {
			//统计点击更多详细信息按钮
			MobclickAgent.onEvent(getActivity(), "me_tool_ceping_result");

			gotoEditDetailInfo();
		}//end for more details

		else if(i == R.id.base_infos) {
			SchemeUtil.startScheme(getActivity(), 
					"wddx://base_info");
		}
		else if(i == R.id.ceping) {
			//统计点击测评按钮
			MobclickAgent.onEvent(getActivity(), "me_tool_ceping");
			SchemeUtil.startScheme(getActivity(), 
					"wddx://ceping");
		}
		else if(R.id.ceping_list == i) {
			SchemeUtil.startScheme(getActivity(), 
					"wddx://ceping_list");
		}
		else if(R.id.share_app == i) {
				SchemeUtil.startScheme(getActivity(),
						"wddx://share_app");
		}
		
	}//end for onclick

	/**
	 * Asks the application to sign out of chat behind a progress dialog. Within this class,
	 * onClick calls it only when the account is logged in.
	 */
	void logout() {
		// The dialog cannot be dismissed by touching outside. onSuccess or onError dismisses it.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("正在退出登陆..");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		DemoApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				//调用静态函数，更新缓存数据
				Controller.clearAccountInfos();

				// Cached account data is cleared on the callback's thread. The dialog and activity
				// changes are posted to the UI thread because the callback's thread is not assumed
				// to be the main one.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// Finishing the host before starting LoginActivity takes it off the back
						// stack, so Back from the login screen does not return here.
						getActivity().finish();
						startActivity(new Intent(getActivity(),
								LoginActivity.class));
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				// On failure this screen stays open, and the SDK's message is shown in a toast
				// after the dialog closes.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						ToastUtil.showToast(getActivity(), "退出登陆失败: " + message);
					}
				});
			}
		});
	}//end for logout

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to a completed avatar choice; a cancelled chooser or another request code
		// leaves the current image.
		if(REQUEST_CHANGE_HEAD == requestCode && Activity.RESULT_OK == resultCode) {
			// Re-reads the photo entry, so the view shows whatever that entry holds once the
			// chooser returns. Unlike onCreateView, there is no empty check before loading.
			final String headUrl = mAccountManager.get("photo");
			DisplayImageOptions option = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.photo).cacheInMemory(true)
					.cacheOnDisc(true).build();
			mImageLoader.displayImage(
					headUrl, mIvHead, 
					option, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					//从本地读取
					String localHeadUrl = mAccountManager
							.get("photo_local");

					// Same local-file fallback as in onCreateView, except that an empty path or
					// missing file sets no default here, so the image from showImageOnFail stays.
					if (!TextUtils.isEmpty(localHeadUrl)) {
						final File file = new File(localHeadUrl);
						if (file.exists()) {
							Bitmap bmp = CommonUtils.decodeBitmapFromLocalFile(
									localHeadUrl, DeviceInfo.getInstance(getActivity()).convertDp2Px(45));
							if (bmp != null) {
								mIvHead.setImageBitmap(bmp);
							}
						}
					} 
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// A null bitmap leaves the view unchanged here rather than showing the default
					// drawable.
					if(loadedImage != null){
						mIvHead.setImageBitmap(loadedImage);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}
}//end for class ProfileFragment
