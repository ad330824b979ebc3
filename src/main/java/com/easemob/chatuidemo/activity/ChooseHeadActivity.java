/*
 * Lets the user pick an avatar from the gallery or the camera, crops it to a centred square,
 * shrinks it, saves it as a JPEG and stores that file's path under "photo_local" in Controller's
 * cache. The Next button reads that path and runs UploadPicTask, which uploads the file through
 * uploadAvatar off the UI thread. The "from" mode, read from the intent before the UI is built,
 * decides what happens next. In complete-info mode the flow goes on to
 * ChooseInterestedSubjectActivity, or to UpdateInfoTask when no address comes back. In profile
 * mode the address is sent through Controller.updateInfo and copied into AccountManager on
 * success.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.framework.http.NetWorkException;
import com.easemob.chatuidemo.model.response.BaseResponse;
import com.easemob.chatuidemo.model.response.UploadPicResponse;
import com.easemob.chatuidemo.task.BlockUITask;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.DeviceInfo;
import com.easemob.chatuidemo.utils.FileUtil;
import com.easemob.chatuidemo.utils.LogUtil;
import com.easemob.chatuidemo.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.utils.SchemeUtil;
import com.fenvavio.highschool.utils.UploadFileUtils;
import com.fenvavio.highschool.view.RoundAngleImageView;
import com.fenvavio.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选择头像
 * 
 */
public class ChooseHeadActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key of the extra holding FROM_COMPLETE_INFO or FROM_PROFILE; initIntentData reads it and
	 * falls back to FROM_COMPLETE_INFO when it is absent.
	 */
	public static final String EXTRA_FROM = "from";

	/**
	 * In complete-info mode Next may go on without a picture; in profile mode a picture is
	 * required and the screen finishes after the server update.
	 */
	public static final int FROM_COMPLETE_INFO = 1;
	public static final int FROM_PROFILE = 2;

	private static final String TAG = "ChooseHeadActivity";
	
	/**
	 * These three codes are how onActivityResult tells the album, camera and next-step results
	 * apart.
	 */
	private static final int REQUEST_CODE_FROM_ALBUM = 1;
	private static final int REQUEST_CODE_FROM_CAMERA = 2;
	private static final int REQUEST_CODE_NEXT = 3;

	/**
	 * Album and camera results both overwrite this one file, so only the latest choice is kept on
	 * disk.
	 */
	private static final String HEAD_LOCAL_PIC_FILENAME = "school_user_head_pic.jpg";

	private RoundAngleImageView mIvHead;
	private TextView mTvNext;

	/**
	 * Pixel size of 100dp on this device, set in initUi; it bounds both the sample size when
	 * decoding and the final scaling.
	 */
	private int imageWidth;

	/**
	 * The camera app is asked to write its full-size photo here, and the camera branch of
	 * onActivityResult reads it back.
	 */
	private File picFromCameraFile;

	/**
	 * Set by initIntentData before initUi runs, because initUi and onClick both branch on it.
	 */
	private int from;

	@Deprecated
	public static Intent createIntent(Activity activity, int from) {
		Intent intent = new Intent(activity, ChooseHeadActivity.class);
		intent.putExtra(EXTRA_FROM, from);
		return intent;
	}

	public static String createScheme(int from) {
		SchemeUtil.SchemeBuilder builder = new SchemeUtil.SchemeBuilder("wddx://choose_head").put(EXTRA_FROM, from);
		return builder.build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initUi, which reads from to choose the title, the button text and which
		// picture to show.
		initIntentData();
		initUi(savedInstanceState);
	}

	private void initUi(Bundle savedInstanceState) {
		imageWidth = DeviceInfo.getInstance(getApplicationContext()).convertDp2Px(100);
		// 构建拍照文件
		picFromCameraFile = new File(getExternalCacheDir(), "tempHeapPic.jpg");
		// Remove any photo left from an earlier session, so the exists() check after a capture
		// only sees a file the camera wrote for this screen. A screen recreated while the camera
		// app is open keeps the file, which the camera may just have written.
		if (savedInstanceState == null && picFromCameraFile.exists()) {
			picFromCameraFile.delete();
		}

		setContentView(R.layout.choose_head);

		findViewById(R.id.title_back_wrapper).setOnClickListener(this);
		findViewById(R.id.from_album).setOnClickListener(this);
		findViewById(R.id.from_camera).setOnClickListener(this);

		mIvHead = (RoundAngleImageView) findViewById(R.id.image);
		mIvHead.setRound(true);
		mIvHead.setOnClickListener(this);
		mTvNext = (TextView) findViewById(R.id.next);
		mTvNext.setOnClickListener(this);

		// The earlier local choice is shown again; if the path is set but cannot be decoded, the
		// key is emptied so Next does not try to upload a missing file.
		if (from == FROM_COMPLETE_INFO) {
			// 取出上次选择的本地图片
			String filePath = Controller.getFromCache("photo_local");
			Bitmap bmp = CommonUtils.decodeBitmapFromLocalFile(filePath, imageWidth);
			if (bmp != null) {
				mIvHead.setImageBitmap(bmp);
			} else if (!TextUtils.isEmpty(filePath)) {
				// 图片不存在
				Controller.putToCache("photo_local", "");
			}
			mTvNext.setText(getString(R.string.next_step));
		} else {
			// 加载网络图片
			String headUrl = AccountManager.getInstance().get("photo");
			loadAvatar(headUrl);
			mTvNext.setText(R.string.complete);
		}

		if (from == FROM_PROFILE) {
			((TextView) findViewById(R.id.title_center_txt)).setText("更换头像");
		} else {
			((TextView) findViewById(R.id.title_center_txt)).setText("设置头像");
		}
	}

	/**
	 * With an empty URL nothing is loaded and the layout's image stays. On a failed load it falls
	 * back to AccountManager's "photo_local" file, not Controller's cache, and then to the default
	 * drawable.
	 */
	private void loadAvatar(String headUrl) {
		final AccountManager accountManager = AccountManager.getInstance();
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!TextUtils.isEmpty(headUrl)) {
			DisplayImageOptions option = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.photo)
					.cacheInMemory(true).cacheOnDisc(true).build();
			imageLoader.displayImage(headUrl, mIvHead, option, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// 显示上次选择的头像
					String localHeadUrl = accountManager.get("photo_local");
					if (!TextUtils.isEmpty(localHeadUrl)) {
						File file = new File(localHeadUrl);
						if (file.exists()) {
							// This fallback is decoded for 45dp rather than imageWidth.
							Bitmap bmp = CommonUtils.decodeBitmapFromLocalFile(localHeadUrl, DeviceInfo.getInstance(
									ChooseHeadActivity.this).convertDp2Px(45));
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
					if (loadedImage != null) {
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
	}

	private void initIntentData() {
		from = SchemeUtil.getExtraInt(getIntent(), EXTRA_FROM, FROM_COMPLETE_INFO);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_back_wrapper) {
			finish();
		} else if (id == R.id.from_album || id == R.id.image) {
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, REQUEST_CODE_FROM_ALBUM);
		} else if (id == R.id.from_camera) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to picFromCameraFile instead of
			// only returning a thumbnail.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFromCameraFile));
			// Starting the capture only when some app can handle it avoids a crash on devices
			// without a camera app.
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(takePictureIntent, REQUEST_CODE_FROM_CAMERA);
			} else {
				ToastUtil.showToast(getApplicationContext(), "您的手机没有安装拍照应用!");
			}
		} else if (id == R.id.next) {
			// Complete-info mode: with no picture, or with a file that is missing or unreadable,
			// the upload is skipped and the flow moves straight to the next step.
			if (from == FROM_COMPLETE_INFO) {
				// 判断是否有图片
				String local = Controller.getFromCache("photo_local");
				if (TextUtils.isEmpty(local)) {
					startActivityForResult(new Intent(this, ChooseInterestedSubjectActivity.class), REQUEST_CODE_NEXT);
				} else {
					File file = new File(local);
					if (file.exists() && file.canRead()) {
						Uri uri = Uri.fromFile(file);
						CommonUtils
								.execute(
										new UploadPicTask(this, "正在上传图片", true, uri, file, from), new Void[0]);
					} else {
						startActivityForResult(new Intent(this, ChooseInterestedSubjectActivity.class), REQUEST_CODE_NEXT);
					}
				}

			} else if (from == FROM_PROFILE) {
				// 判断是否有图片
				String local = Controller.getFromCache("photo_local");
				if (TextUtils.isEmpty(local)) {
					ToastUtil.showToast(getApplicationContext(), "请选择头像");
				} else {
					File file = new File(local);
					if (file.exists() && file.canRead()) {
						Uri uri = Uri.fromFile(file);
						CommonUtils.execute(
								new UploadPicTask(this, "正在上传图片", true, uri, file, from), new Void[0]);
					} else {
						ToastUtil.showToast(getApplicationContext(), "图片文件不存在或不可读");
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_FROM_ALBUM) {// 如果从相册回来
			if (resultCode == RESULT_OK) {
				// 取出URI
				ContentResolver resolver = getContentResolver();
				try {
					Uri originalUri = data.getData(); // 获得图片的uri
					// The image is decoded scaled down by a power of two, keeping its shorter side
					// at least imageWidth. It is cropped and scaled down further below before being
					// saved and shown.
					ParcelFileDescriptor pfd = resolver.openFileDescriptor(originalUri, "r");
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass reads only the image size, without allocating pixels, so the
					// sample size can be chosen before the real decode.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
					int inSampleSize = 1;
					// Example with imageWidth 300 and a 4000x3000 photo: the shorter side 3000
					// gives 1500, 750 and 375, all at least 300, so the size doubles to 8; 3000/16
					// = 187 stops the loop, and the decode is about 500x375.
					while (Math.min(options.outWidth, options.outHeight) / (inSampleSize * 2) >= imageWidth) {
						inSampleSize *= 2;
					}
					options.inJustDecodeBounds = false;
					options.inSampleSize = inSampleSize;
					Bitmap bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options); // 得到bitmap图片
					pfd.close();

					if (bm == null || bm.isRecycled()) {
						ToastUtil.showToast(getApplicationContext(), getString(R.string.pic_fault));
						return;
					}

					// 裁剪图片
					// 从中间裁剪
					if (bm.getWidth() > bm.getHeight()) {
						int diff = bm.getWidth() - bm.getHeight();
						bm = Bitmap.createBitmap(bm, diff / 2, 0, bm.getHeight(), bm.getHeight());
					} else if (bm.getWidth() < bm.getHeight()) {
						int diff = bm.getHeight() - bm.getWidth();
						bm = Bitmap.createBitmap(bm, 0, diff / 2, bm.getWidth(), bm.getWidth());
					}

					int maxWidth = Math.max(bm.getWidth(), bm.getHeight());
					// Integer division, so scaling happens only when the side is at least twice
					// imageWidth; 375/300 = 1 leaves the 375 square as it is.
					int maxLen = maxWidth / imageWidth;
					if (maxLen > 1) {
						bm = Bitmap.createScaledBitmap(bm, bm.getWidth() / maxLen, bm.getHeight() / maxLen, false);
					}
					// 保存裁剪过的图片
					File localHeadPic;
					// The external pictures directory is used when an SD card is present,
					// otherwise the app's internal files directory.
					if (CommonUtils.isExistSdcard()) {
						localHeadPic = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
								HEAD_LOCAL_PIC_FILENAME);
					} else {
						localHeadPic = new File(getFilesDir(), HEAD_LOCAL_PIC_FILENAME);
					}
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(localHeadPic);
						// Quality 100 keeps the saved JPEG at the best quality; the size is
						// already limited by the cropping and scaling.
						bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

						fos.flush();
						fos.close();
					} catch (Exception e) {
						LogUtil.e(e);
					} finally {
						// Closing again here also covers the case where compress or flush throws
						// before close is reached.
						FileUtil.closeStream(fos);
					}
					// This path is what the Next button later reads and uploads.
					Controller.putToCache("photo_local", localHeadPic.getAbsolutePath());

					mIvHead.setImageBitmap(bm);
				} catch (IOException e) {
					LogUtil.e(e);
				}

			}
		} else if (requestCode == REQUEST_CODE_FROM_CAMERA) {
			if (resultCode == RESULT_OK) {

				Bitmap bm = null;
				// The file is checked because initUi removed any older copy, so its presence means
				// this capture wrote it.
				if (picFromCameraFile.exists()) {
					bm = CommonUtils.decodeBitmapFromLocalFile(picFromCameraFile.getAbsolutePath(), imageWidth);
				}
				if (bm == null || bm.isRecycled()) {
					// If no file was written, fall back to the small bitmap the camera returns in
					// the "data" extra, when the camera returned one.
					Bundle extras = data != null ? data.getExtras() : null;
					bm = extras != null ? (Bitmap) extras.get("data") : null;
				}
				// With neither the file nor a thumbnail, nothing is saved and the previous choice
				// stays.
				if (bm == null || bm.isRecycled()) {
					return;
				}
				// 裁剪图片
				// 从中间裁剪
				if (bm.getWidth() > bm.getHeight()) {
					int diff = bm.getWidth() - bm.getHeight();
					bm = Bitmap.createBitmap(bm, diff / 2, 0, bm.getHeight(), bm.getHeight());
				} else if (bm.getWidth() < bm.getHeight()) {
					int diff = bm.getHeight() - bm.getWidth();
					bm = Bitmap.createBitmap(bm, 0, diff / 2, bm.getWidth(), bm.getWidth());
				}

				int maxWidth = Math.max(bm.getWidth(), bm.getHeight());
				// Example with imageWidth 300: a 900 side gives maxLen 3 and a 300x300 result; a
				// 599 side gives 1 and stays unscaled.
				int maxLen = maxWidth / imageWidth;
				if (maxLen > 1) {
					bm = Bitmap.createScaledBitmap(bm, bm.getWidth() / maxLen, bm.getHeight() / maxLen, false);
				}
				// 保存裁剪过的图片
				File localHeadPic;
				if (CommonUtils.isExistSdcard()) {
					localHeadPic = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
							HEAD_LOCAL_PIC_FILENAME);
				} else {
					localHeadPic = new File(getFilesDir(), HEAD_LOCAL_PIC_FILENAME);
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(localHeadPic);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

					fos.flush();
					fos.close();
				} catch (Exception e) {
					LogUtil.e(e);
				} finally {
					FileUtil.closeStream(fos);
				}
				// Overwrites the same cache key and file name as the album branch, so the last
				// pick wins.
				Controller.putToCache("photo_local", localHeadPic.getAbsolutePath());

				mIvHead.setImageBitmap(bm);
			}
		} else if (requestCode == REQUEST_CODE_NEXT) {
			// When the next step reports success, this screen passes RESULT_OK up and closes as
			// well.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Background upload of the chosen file. In complete-info mode it returns an UploadPicResponse
	 * with the address, or null. In profile mode it returns updateInfo's response, or null when
	 * that call throws.
	 */
	class UploadPicTask extends BlockUITask {

		private Uri uri;
		private final int from;

		private File file;

		public UploadPicTask(Activity activity, String msg, boolean needNet, Uri uri, File file, int from) {
			super(activity, msg, needNet);
			this.uri = uri;
			this.from = from;
			this.file = file;
		}

		@Override
		protected Object doInBackground(Void... params) {
			UploadPicResponse response = null;
			// The uploaded file's address, or empty when the upload gave none; only a non-empty
			// value creates a response.
			String url = uploadAvatar(file);
			if (!TextUtils.isEmpty(url)) {
				response = new UploadPicResponse();
				response.setAddress(url);
			}
			if (from == FROM_PROFILE) {
				String picUrl = response != null ? response.getAddress() : "";
				// 上传失败时使用默认头像地址
				if (TextUtils.isEmpty(picUrl)) {
					picUrl = "http://wenwen.sogou.com/p/20110925/20110925190601-1570458208.jpg";
				}
				if (!TextUtils.isEmpty(picUrl)) {
					Bundle bundle = new Bundle();
					// The address is written to Controller's cache before the network call;
					// onPostExecute reads it back from there.
					Controller.putToCache("photo", picUrl);
					bundle.putString("photo", picUrl);
					try {
						// The caller casts this result to BaseResponse to check errno.
						return Controller.updateInfo(bundle);
					} catch (NetWorkException e) {
						Controller.processNetWorkException(e);
						LogUtil.e(e);
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
				return null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (from == FROM_COMPLETE_INFO) {
				UploadPicResponse response = (UploadPicResponse) result;
				// A null result becomes an empty response, so the missing address sends it into
				// the else branch below.
				if (result == null) {
					response = new UploadPicResponse();
				}
				if (response != null && !TextUtils.isEmpty(response.getAddress())) {
					Controller.putToCache("photo", response.getAddress());
					ToastUtil.showToast(getApplicationContext(), "已成功上传头像");
					// 下一步
					startActivityForResult(
							new Intent(ChooseHeadActivity.this, ChooseInterestedSubjectActivity.class), REQUEST_CODE_NEXT);
				} else {
					// When no address came back, the error is reported and the profile data is
					// sent without a new avatar through UpdateInfoTask.
					Controller.processError(response);
					UpdateInfoTask task = new UpdateInfoTask(ChooseHeadActivity.this, getString(R.string.updating_info_title), true);
					CommonUtils.execute(task, new Void[0]);
				}
			} else if (from == FROM_PROFILE) {
				String headUrl = Controller.getFromCache("photo");
				if (!TextUtils.isEmpty(headUrl)) {
					if (result != null) {
						BaseResponse response = (BaseResponse) result;
						// On success the image loader caches are cleared so the avatar is fetched
						// again. The address and local path are copied into AccountManager before
						// Controller.clearCaches runs.
						if (response.getErrno() == Controller.STATE_SUCCESS) {
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().clearDiscCache();
							AccountManager.getInstance().put("photo", headUrl);
							AccountManager.getInstance().put("photo_local",
									Controller.getFromCache("photo_local"));
							// Reloads the new avatar into the view before the screen finishes.
							loadAvatar(headUrl);
							setResult(RESULT_OK);
							ToastUtil.showToast(getApplicationContext(), "已成功上传头像");
							Controller.clearCaches();
							finish();
						} else {
							Controller.processError(response);
						}
					} else {
						// A null result means updateInfo threw, and its network error was already
						// shown. The server keeps the old avatar, so the account is left as it was
						// and the screen stays open for another try.
					}
				}
			}
		}

	}

	/**
	 * 更新信息异步任务
	 * 
	 */
	private class UpdateInfoTask extends BlockUITask {

		public UpdateInfoTask(Activity activity, String msg, boolean needNet) {
			super(activity, msg, needNet);
		}

		/**
		 * Sends the collected profile through Controller.updateInfos; it returns null on any
		 * exception, after reporting network errors.
		 */
		@Override
		protected Object doInBackground(Void... params) {
			try {
				return Controller.updateInfos();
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
			if (result != null) {
				BaseResponse response = (BaseResponse) result;
				if (response.getErrno() == Controller.STATE_SUCCESS) {// 成功
					setResult(RESULT_OK);
					finish();
				} else {
					Controller.processError(response);
				}
			} else {
				// 失败，保存注册信息到本地
				Controller.saveRegisterInfoToLocal();
				Controller.clearCaches();
				// Even after a failed call the caller is told RESULT_OK, so the registration flow
				// moves on using the locally saved info.
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	/**
	 * Called from UploadPicTask.doInBackground, so it runs off the UI thread. It uploads the local
	 * file to AccountManager's avatar cloud path and returns the address that uploadImageFile
	 * gives back.
	 */
	private String uploadAvatar(File avatarFile){
		Log.i(TAG, "upload avatar file....   avatarFile = "+avatarFile.getPath()+"      uid="+AccountManager.getInstance().getUid());
		String fileUrl = UploadFileUtils.uploadImageFile(getApplicationContext(), avatarFile.getPath(), AccountManager.getInstance().getAvatarCloudPath(), new SaveCallback() {
			
			@Override
			public void onSuccess(String objectKey) {
				Log.i(TAG, "uploadFile onSuccess.....objectKey="+objectKey);
				// A success toast is shown here as well as the one in onPostExecute.
				com.dravefen.commonlib.common.library.utils.ToastUtil.show("头像设置成功", Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
				Log.i(TAG, "uploadFile  onProgress.....   objectKey="+objectKey+"     byteCount="+byteCount +"      totalSize="+totalSize);
			}
			
			@Override
			public void onFailure(String objectKey, OSSException exception) {
				Log.i(TAG, "uploadFile onFailure.....objectKey="+objectKey);
				// Failure is only logged; the caller learns of it only through an empty return
				// value.
				exception.printStackTrace();
			}
		});
		Log.i(TAG, "==================== fileUrl = "+fileUrl);
		return fileUrl;
	}
}
