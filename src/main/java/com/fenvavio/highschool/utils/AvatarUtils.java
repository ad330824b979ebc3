/*
 * Loads avatars into image views and keeps them on the server. The signed-in user's own avatar
 * lives in one per-user file that downloadAvatar, updateLocalAvatar and clearLocalAvatar share.
 * downloadAvatar and showLocalAvatar decode off the calling thread on one shared single-thread
 * executor and post the circular result back to the view. setAvatar shows other users' photos by
 * id through the image loader. uploadAvatar and bindAvatar send a new picture to the server and
 * record its url on the account. Both static bitmap caches are read without locks, so they are
 * meant to be used from the thread that posts results.
 */
package com.fenvavio.highschool.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dravefen.commonlib.common.library.thread.ThreadPool;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.framework.http.NetWorkException;
import com.easemob.chatuidemo.model.response.BaseResponse;
import com.easemob.chatuidemo.utils.Controller;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.database.MyUserManager;
import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.highschool.view.RoundAngleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AvatarUtils {

  /**
   * With one thread, downloads and local decodes run strictly in submission order, so two
   * downloadAvatar calls never write the avatar file at the same time.
   */
  private static ExecutorService AVATAR_TASK_EXECUTOR = Executors
      .newSingleThreadExecutor();
  /**
   * Maps an avatar url to its circular bitmap. A failed load stores null, so get returns null and
   * the next call for that url starts a new load.
   */
  private static Map<String, Bitmap> sCacheBitmap = new HashMap<String, Bitmap>();
  /**
   * Holds the bitmap that getSettingAvatar returned last, so repeated calls decode the file only
   * once.
   */
  private static Bitmap sAvatarBitmap = null;

  public static final int AVATAR_SIZE_320 = 320;
  public static final int AVATAR_SIZE_150 = 150;
  public static final int AVATAR_SIZE_120 = 120;
  public static final int AVATAR_SIZE_90 = 90;
  public static final int AVATAR_SIZE_75 = 75;

  /**
   * Resolves to a file in the app's private files directory whose name includes the current user
   * name, so each account keeps its own copy.
   */
  private final static String getAvatarPath() {
    return DemoApplication.getInstance().getApplicationContext()
        .getFileStreamPath("avatar_image_" + DemoApplication.getInstance().getUserName())
        .getAbsolutePath();
  }

  /**
   * Decodes the file again only when reload is set or nothing is cached. On reload the old bitmap
   * is recycled first, so a view still showing it must not draw it again. A missing or undecodable
   * file gives null, and the next call tries again.
   */
  public static Bitmap getSettingAvatar(boolean reload, String path) {
    Bitmap circleBitmap;
    if (reload || sAvatarBitmap == null) {
      if (sAvatarBitmap != null) {
        sAvatarBitmap.recycle();
        sAvatarBitmap = null;
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = 1;
      options.inJustDecodeBounds = false;
      circleBitmap = ImageUtils.getCircleBitmap(BitmapFactory.decodeFile(
          path, options));
      sAvatarBitmap = circleBitmap;
    } else {
      circleBitmap = sAvatarBitmap;
    }
    return circleBitmap;
  }

  /**
   * An empty url does nothing. If the url is cached but view is null, the else branch still runs
   * the load, which refills the cache without showing anything.
   */
  public static void downloadAvatar(final String url, final ImageView view) {
    if (!TextUtils.isEmpty(url)) {
      Bitmap circleBitmap = sCacheBitmap.get(url);
      if (circleBitmap != null && view != null) {
        view.setImageBitmap(circleBitmap);
      } else {
        AsyncTask<Void, Void, Bitmap> loadAvatarTask = new AsyncTask<Void, Void, Bitmap>() {

          @Override
          protected Bitmap doInBackground(Void... params) {
            File file = new File(getAvatarPath());
            // The download happens only when no local copy exists. After that the url is ignored
            // until clearLocalAvatar deletes the file. A failed download leaves no file, so the
            // next call tries again.
            if (!file.exists()) {
              try {
                FileOutputStream fos = new FileOutputStream(file);
                // The 320 version of the url is requested, so "a_150.png" downloads "a_320.png".
                // If the file cannot be opened, nothing is downloaded and the exists check below
                // yields null.
                if (!Network.downloadFile(getAvatarUrlByResolution(url,
                    AVATAR_SIZE_320), fos)) {
                  file.delete();
                }
              } catch (FileNotFoundException e) {
              }
            }
            Bitmap circleBitmap = null;
            if (file.exists()) {
              BitmapFactory.Options options = new BitmapFactory.Options();
              options.inSampleSize = 1;
              options.inJustDecodeBounds = false;
              circleBitmap = ImageUtils.getCircleBitmap(BitmapFactory
                  .decodeFile(getAvatarPath(), options));
            }
            return circleBitmap;
          }

          @Override
          protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (view != null && result != null) {
              view.setImageBitmap(result);
            }
            // Runs even when result is null, which is what makes a failed url retry on its next
            // call.
            sCacheBitmap.put(url, result);
          }
        };
        loadAvatarTask.executeOnExecutor(AVATAR_TASK_EXECUTOR);
      }
    }
  }

  /**
   * Rewrites the numeric suffix after the last underscore. For example, with 320, "icon_150.png"
   * becomes "icon_320.png" and "icon.png" becomes "icon_320.png". A url already ending "_320"
   * comes back unchanged. A dot before the last slash or underscore is no extension, so
   * "http://host.example/icon_150" becomes "http://host.example/icon_320". null gives "".
   */
  public static String getAvatarUrlByResolution(String url, int resolution) {
    if (url != null) {
      StringBuilder sb = new StringBuilder();
      int extensionIndex = url.lastIndexOf(".");
      if (extensionIndex == -1
          || extensionIndex < Math.max(url.lastIndexOf("/"), url.lastIndexOf("_"))) {
        extensionIndex = url.length();
      }
      int underscoreIndex = url.lastIndexOf("_");
      boolean hasNumericSuffix = false;
      String suffix = "";
      if (underscoreIndex != -1) {
        // An underscore as the last character gives an empty suffix that does not parse, so "a_"
        // becomes "a__320".
        suffix = url.substring(underscoreIndex + 1, extensionIndex);
        try {
          int suffixResolution = Integer.valueOf(suffix);
          if (suffixResolution == resolution) {
            return url;
          }
          // A non-numeric suffix leaves hasNumericSuffix false, so "_<resolution>" is appended after
          // it: "a_b.png" becomes "a_b_320.png".
          hasNumericSuffix = true;
        } catch (NumberFormatException e) {
        }
      }
      if (hasNumericSuffix) {
        sb.append(url.subSequence(0, underscoreIndex));
      } else {
        sb.append(url.subSequence(0, extensionIndex));
      }
      sb.append("_").append(resolution);
      sb.append(url.substring(extensionIndex));
      return sb.toString();
    } else {
      return "";
    }
  }

  /**
   * The copy replaces the file that downloadAvatar reads. A url already in sCacheBitmap is still
   * served from memory, so the new picture shows only after a cache miss. A failed copy is only
   * printed.
   */
  public static void updateLocalAvatar(String localPath) {
    File srcFile = new File(localPath);
    File targetFile = new File(getAvatarPath());
    try {
      IOUtils.copyFile(srcFile, targetFile);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * After deletion, the next downloadAvatar call that misses sCacheBitmap downloads the file
   * again.
   */
  public static void clearLocalAvatar() {
    File file = new File(getAvatarPath());
    if(file.exists()) file.delete();
  }

  /**
   * Decodes any file path without caching it. A missing or undecodable file leaves the view
   * unchanged.
   */
  public static void showLocalAvatar(final String path, final ImageView view) {
    if (!TextUtils.isEmpty(path)) {
      AsyncTask<Void, Void, Bitmap> loadAvatarTask = new AsyncTask<Void, Void, Bitmap>() {

        @Override
        protected Bitmap doInBackground(Void... params) {
          File file = new File(path);
          Bitmap circleBitmap = null;
          if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            circleBitmap = ImageUtils.getCircleBitmap(BitmapFactory
                .decodeFile(path, options));
          }
          return circleBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
          super.onPostExecute(result);
          if (view != null && result != null) {
            view.setImageBitmap(result);
          }
        }
      };
      loadAvatarTask.executeOnExecutor(AVATAR_TASK_EXECUTOR);
    }
  }

  /**
   * Returns the server's iconUrl only when the reply parses and errorCode is 200. An I/O failure,
   * an empty reply, bad JSON, a missing errorCode (read as 0) or an empty iconUrl all return null.
   */
  public static String uploadAvatar(String path) {
    String avatar = null;
    String reply = null;
    try {
      reply = Network.uploadFile("/fenvavio/uploadIcon",
          new File(path), "file");
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(reply)) {
      try {
        JSONObject response = new JSONObject(reply);
        int errorCode = response.optInt("errorCode");
        String iconUrl = response.optString("iconUrl");
        if (errorCode == 200 && !TextUtils.isEmpty(iconUrl))
          avatar = iconUrl;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return avatar;
  }

  /**
   * Returns true only when the server answers errno 0, and only then is the url saved to the local
   * account. A null response or a NetWorkException returns false and leaves the local value as it
   * was.
   */
  public static boolean bindAvatar(String iconUrl, String iconFileMd5){
    List<NameValuePair> param = new ArrayList<NameValuePair>();
    param.add(new BasicNameValuePair("accountid", ""));
    param.add(new BasicNameValuePair("iconUrl", iconUrl));
    param.add(new BasicNameValuePair("iconFileMd5", iconFileMd5));
    // The account's photo is what binds the avatar: /v1/user/update, then the local account.
    Bundle info = new Bundle();
    info.putString(AccountManager.SP_PHOTO_ONLINE, iconUrl);
    try {
      BaseResponse response = Controller.updateInfo(info);
      if (response != null && response.getErrno() == 0) {
        AccountManager.getInstance().put(AccountManager.SP_PHOTO_ONLINE, iconUrl);
        return true;
      }
    } catch (NetWorkException e) {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * On a lookup miss the placeholder is shown at once and the record is fetched on the pool, so
   * the real photo arrives later through AvatarApplyTask.
   */
  public static void setAvatar(RoundAngleImageView avatarView,
      String hxId) {

    MyUser myUser = MyUserManager.getMyUser(hxId);
    if (myUser == null) {
      avatarView.setImageResource(R.drawable.default_avatar);
      ThreadPool.runOnPool(new AvatarFetchTask(hxId, avatarView));
    } else {
      setAvatar(avatarView, myUser);
    }
  }

  /**
   * Photos are cached in memory and on disk by the image loader. A failure, a cancel or a null
   * bitmap falls back to the default avatar, and rounding is switched on only for a loaded image.
   */
  static void setAvatar(final RoundAngleImageView avatarView,
      MyUser myUser) {
    if (myUser == null) {
      avatarView.setImageResource(R.drawable.default_avatar);
    } else {
      
      String headUrl = myUser.photo;
      DisplayImageOptions option = new DisplayImageOptions.Builder().showImageOnFail(
          R.drawable.default_avatar).cacheInMemory(true).cacheOnDisc(true)
          .build();
      ImageLoader.getInstance().displayImage(headUrl, avatarView, option,
          new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
              avatarView.setImageResource(R.drawable.default_avatar);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
              if (loadedImage != null) {
                avatarView.setRound(true);
                avatarView.setImageBitmap(loadedImage);
              } else {
                avatarView.setImageResource(R.drawable.default_avatar);
              }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
              avatarView.setImageResource(R.drawable.default_avatar);
            }

          });
    }
  }

}
