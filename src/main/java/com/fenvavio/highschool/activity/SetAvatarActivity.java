/*
 * Lets the user pick an avatar from the camera or gallery, crops it to a square JPEG on external
 * storage, then uploads it and binds it to the account before opening the main screen. Each image
 * source is started with startActivityForResult. onActivityResult sends camera and gallery results
 * on to the crop step. The crop result shows the local image and switches the screen to
 * change/done mode. mNeedBind, mNeedUpload and mIconUrl carry state from the crop to the upload
 * task, so a failed bind can be retried without uploading again. mShouldLive marks when another
 * app is expected to cover this screen; otherwise onPause finishes the activity.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.utils.ToastUtil;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.manager.DXAccountManager;
import com.fenvavio.highschool.utils.AvatarUtils;
import com.fenvavio.highschool.utils.IOUtils;
import com.fenvavio.highschool.utils.Network;
import com.fenvavio.highschool.utils.StringUtils;
import com.fenvavio.highschool.utils.XMStringUtils;
import com.fenvavio.highschool.view.TextButton;
import com.fenvavio.log.Log;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class SetAvatarActivity extends Activity {

	private static final String TAG = SetAvatarActivity.class.getSimpleName();

	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
	 */
	private static final int REQUEST_CODE_TAKE_IMAGE = 100001;
	private static final int REQUEST_CODE_PICK_IMAGE = 100002;
	private static final int REQUEST_CODE_CROP_IMAGE = 100003;
	private ImageView mAvatar;
	private TextView mMsgView;
	private TextButton mChangeButton;
	private TextButton mDoneButton;

	/**
	 * True once a new crop has been shown. Done then uploads and binds instead of going straight
	 * to the main screen.
	 */
	private boolean mNeedBind = false;
	/**
	 * Cleared after a successful upload, so a retry after a failed bind reuses mIconUrl. Each new
	 * crop sets it back to true.
	 */
	private boolean mNeedUpload = true;
	private TextButton mTakeButton;
	private TextButton mPickButton;
	/**
	 * Server URL returned by the upload. It is kept between attempts and cleared when a new crop
	 * replaces the image.
	 */
	private String mIconUrl = null;
	private CountDownTimer mTimer;

	/**
	 * Set just before another app is launched for a result. onPause finishes this screen whenever
	 * it is false, and onActivityResult clears it.
	 */
	private boolean mShouldLive = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_avatar_activity);
		configViews();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared first; only startCropActivity below sets it again, which keeps the screen alive
		// while the crop app is in front.
		mShouldLive = false;
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CODE_TAKE_IMAGE){
				// The camera wrote to the fixed take path passed as EXTRA_OUTPUT, so the image is
				// read from that file rather than from the returned Intent.
				Uri uri = Uri.fromFile(new File(getTakeImagePath()));
				startCropActivity(uri);
			}else if(requestCode == REQUEST_CODE_PICK_IMAGE){
				Uri uri = data.getData();
				startCropActivity(uri);
			}else if(requestCode == REQUEST_CODE_CROP_IMAGE){
				// The crop app saved its result to the crop path. State is reset so the next Done
				// uploads this new file and gets a fresh URL.
				AvatarUtils.showLocalAvatar(getCropImagePath(), mAvatar);
				mNeedBind = true;
				mNeedUpload = true;
				mIconUrl = null;
				changeMode(true);
			}
		}
	}

	/**
	 * Launches the system crop action on the given image. It asks for a 1:1 region scaled to 1080
	 * by 1080, written to the crop path rather than returned as Intent data.
	 */
	private void startCropActivity(Uri uri) {
		File tempFile = new File(getCropImagePath());
		// Removes an earlier crop at the same per-user path before the crop app writes there.
		if(tempFile.exists()){
			tempFile.delete();
		}
		mShouldLive = true;
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 1080);  
		intent.putExtra("outputY", 1080);  
		intent.putExtra("return-data", false);  
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);  
	}
	
	private void configViews() {
		mAvatar = (ImageView) findViewById(R.id.avatar);
		mMsgView = (TextView) findViewById(R.id.avatar_msg);
		mChangeButton = (TextButton) findViewById(R.id.change_image);
		mDoneButton = (TextButton) findViewById(R.id.set_avatar);
		mTakeButton = (TextButton) findViewById(R.id.from_camera);
		mPickButton = (TextButton) findViewById(R.id.from_lib);
		
		mChangeButton.setOnClickListener(mClickListener);
		mDoneButton.setOnClickListener(mClickListener);
		mTakeButton.setOnClickListener(mClickListener);
		mPickButton.setOnClickListener(mClickListener);
		// Shows the camera and gallery buttons when the account has no avatar yet, or the change
		// and done buttons when it has one.
		changeMode(DXAccountManager.getInstance().hasAvatar());
		showAvatar();
	}

	private void showAvatar() {
		AvatarUtils.downloadAvatar(DXAccountManager.getInstance().getAvatarUrl(), mAvatar);
	}

	private void onChangeImageClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// which is the index into this items array, so 0 is the camera and 1 is the gallery.
		builder.setItems(new String[]{getString(R.string.set_avatar_from_camera), getString(R.string.set_avatar_from_lib)}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					onTakeClick();
					break;
				case 1:
					onPickClick();
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.from_camera:
				onTakeClick();
				break;
			case R.id.change_image:
				 onChangeImageClick();
				break;
			case R.id.from_lib:
				onPickClick();
				break;
			case R.id.set_avatar:
				onDoneClick();
				break;
			default:
				break;
			}
		}

		
	};
	/**
	 * Without a new crop, Done clears the account's avatar flag, ends the login state and opens
	 * the main screen. With a new crop it runs the upload first.
	 */
	private void onDoneClick() {
		if(mNeedBind){
			startUploadTask();
		}else{
			DXAccountManager.getInstance().clearAvatarFlag();
			DXAccountManager.sIsLogining = false;
			DXAccountManager.getInstance().startMainActivity(this);
		}
	}
	
	/**
	 * Runs upload and bind on Network.ONLINE_FILE_TASK_EXECUTOR, with a 60-second ticker on the
	 * Done label. Success clears the flag and opens the main screen as onDoneClick does. Failure
	 * shows a toast and re-enables the buttons for a retry.
	 */
	private void startUploadTask(){
		mTimer = new CountDownTimer(60000, 500) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// Counts ticks since the start. 60000/500 is 120, so with 59500 ms left times is
				// 1. Taking it modulo 4 gives a repeating label index from 0 to 3.
				int times = 60000/500 - (int)(millisUntilFinished/500);
				int index = times%4;
				mDoneButton.setText(StringUtils.getGettingString(getString(R.string.setting_avatar), index));
			}
			
			@Override
			public void onFinish() {
				
			}
		};
		AsyncTask<Void, Void, Boolean> uploadTask = new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				mTimer.cancel();
				mDoneButton.setText(getString(R.string.set_avatar_done));
				mDoneButton.setEnabled(true);
				mChangeButton.setEnabled(true);
				if(result){
					ToastUtil.showToast(SetAvatarActivity.this, getResources().getString(R.string.set_avatar_succeed));
					DXAccountManager.getInstance().clearAvatarFlag();
					DXAccountManager.sIsLogining = false;
					DXAccountManager.getInstance().startMainActivity(SetAvatarActivity.this);
				}else{
					ToastUtil.showToast(SetAvatarActivity.this, getResources().getString(R.string.set_avatar_failed));
				}
				return;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mTimer.start();
				// Change waits for the upload too, so a new crop cannot reset its state mid-way.
				mDoneButton.setEnabled(false);
				mChangeButton.setEnabled(false);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// A failed upload returns false before mNeedUpload is cleared, so the next attempt
				// uploads again.
				if(mNeedUpload){
					mIconUrl = AvatarUtils.uploadAvatar(getCropImagePath());
					if(TextUtils.isEmpty(mIconUrl)){
						return false;
					}
				}
				mNeedUpload = false;
				// Binds the URL together with the hex MD5 of the cropped file. The local avatar
				// copy is updated only after the bind succeeds.
				boolean result =  AvatarUtils.bindAvatar(mIconUrl, getFileMd5(getCropImagePath()));
				if(result){
					AvatarUtils.updateLocalAvatar(getCropImagePath());
				}
				return result;
			}
			
		};
		uploadTask.executeOnExecutor(Network.ONLINE_FILE_TASK_EXECUTOR);
	}
	
	/**
	 * Returns the hex string of the file's MD5 digest, or null when the digest is null or reading
	 * or hashing fails. Errors are logged, not thrown.
	 */
	public static String getFileMd5(String filePath){
	    try {
	        byte[] md5Byte =IOUtils.getFileMD5Digest(filePath);
	        if(md5Byte != null){
	        	return XMStringUtils.getHexString(md5Byte);
	        }
	    } catch (NoSuchAlgorithmException e) {
	        Log.e(TAG, "error in calc package md5...", e);
	    } catch (IOException e) {
	        Log.e(TAG, "error in calc package md5...", e);
	    }
	    return null;
	}

	private void onTakeClick() {
		File tempFile = new File(getTakeImagePath());
		if(tempFile.exists()){
			tempFile.delete();
		}
		
		mShouldLive = true;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
		// ask for the front camera
		intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
		startActivityForResult(intent, REQUEST_CODE_TAKE_IMAGE);
	}

	/**
	 * Opens any app that can return an image through ACTION_GET_CONTENT; its Uri comes back in the
	 * result Intent's data.
	 */
	private void onPickClick() {
		mShouldLive = true;
		Intent intent = new Intent();  
        intent.setType("image/*");  
        intent.setAction(Intent.ACTION_GET_CONTENT);  
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);  
	}
	
	private void changeMode(boolean hasAvatar) {
		if(hasAvatar){
			mTakeButton.setVisibility(View.GONE);
			mPickButton.setVisibility(View.GONE);
			mChangeButton.setVisibility(View.VISIBLE);
			mDoneButton.setVisibility(View.VISIBLE);
			mMsgView.setText(R.string.set_avatar_msg);
		}else{
			mTakeButton.setVisibility(View.VISIBLE);
			mPickButton.setVisibility(View.VISIBLE);
			mChangeButton.setVisibility(View.GONE);
			mDoneButton.setVisibility(View.GONE);
			mMsgView.setText(R.string.set_avatar_empty_msg);
		}
	}
	
	/**
	 * Temp file names include the current user name, so each account has its own take and crop
	 * files.
	 */
	public static String getTakeImagePath(){
		return getImageTempPath("avatar_temp_take_" + DemoApplication.getInstance().getUserName());
	}
	
	public static String getCropImagePath(){
		return getImageTempPath("avatar_temp_crop_" + DemoApplication.getInstance().getUserName());
	}
	
	/**
	 * Builds a .jpg path under VoipTalk/images/temp on external storage and creates the folder
	 * when it is missing.
	 */
	private static String getImageTempPath(String name){
		File tempPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/VoipTalk/images/temp");
		if(!tempPath.exists()){
			tempPath.mkdirs();
		}
		return new File(tempPath.getAbsolutePath(), name + ".jpg").getAbsolutePath();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishes the screen when the user leaves it for anything other than an app this screen
		// launched.
		if(!mShouldLive){
			this.finish();
		}
	}
	
}
