/*
 * Uploads images to an OSS bucket through the OSS SDK. Each upload first calls getOSSBucket, which
 * sets the SDK's global context, host and a token generator, so every signing request the SDK
 * makes goes to getToken, which posts the request fields to the app server. uploadBitmap sends a
 * bitmap as PNG bytes built in memory by bitmap2Bytes, while uploadImageFile sends a file from
 * disk as JPEG. Both start a background upload with an MD5 check and report the outcome only
 * through the SaveCallback.
 */
package com.fenvavio.highschool.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.aliyun.mbaas.oss.storage.OSSFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileUtils {
    private static final String TAG = UploadFileUtils.class.getSimpleName();

    /**
     * Re-applies the SDK's global settings on every call, so the generator installed last holds
     * the context of the latest upload; the returned bucket object carries only the bucket name.
     */
    private static OSSBucket getOSSBucket(Context context) {
        OSSClient.setApplicationContext(context.getApplicationContext());
        OSSClient.setGlobalDefaultTokenGenerator(new TokenGenerator() {

            @Override
            public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders,
                                        String resource) {
                return getToken(context, httpMethod, md5, type, date, ossHeaders, resource);
            }
        });
        OSSClient.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
        return new OSSBucket("xlschool");
    }

    /**
     * Runs when the SDK asks for a signature: the six request fields are sent as form pairs, and
     * the reply must be a JSON object with a string "token". Returns null when the request throws
     * IOException, the reply is not JSON or the key is missing.
     */
    public static String getToken(Context context, String httpMethod, String md5, String type, String date,
            String ossHeaders, String resource) {

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("httpMethod", httpMethod));
            nameValuePairs.add(new BasicNameValuePair("md5", md5));
            nameValuePairs.add(new BasicNameValuePair("type", type));
            nameValuePairs.add(new BasicNameValuePair("date", date));
            nameValuePairs.add(new BasicNameValuePair("ossHeaders", ossHeaders));
            nameValuePairs.add(new BasicNameValuePair("resource", resource));
            String result = Network.doHttpPost(context, "http://api.school-app.example:2740/v1/osstokens", nameValuePairs);
            JSONObject jsonObject = new JSONObject(result);
            return jsonObject.getString("token");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True means the upload was started, not that it finished; false only when the SDK rejects the
     * data with an OSSException.
     */
    public static boolean uploadBitmap(Context context, Bitmap bitmap, String toFileName, SaveCallback callback) {

        OSSData ossData = new OSSData(getOSSBucket(context), toFileName);
        try {
            ossData.setData(bitmap2Bytes(bitmap), "image/png"); // 设置要上传的数据和文件类型

            ossData.enableUploadCheckMd5sum();
            ossData.uploadInBackground(callback);
        } catch (OSSException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The content type is fixed to image/jpeg whatever the file holds. The URL is read right after
     * the background upload is queued, so it names where the object will be, not proof that it
     * arrived.
     */
    public static String uploadImageFile(Context context, String filePath, String toFileName, SaveCallback callback) {
        OSSFile ossFile = new OSSFile(getOSSBucket(context), toFileName);
        ossFile.setUploadFilePath(filePath, "image/jpeg");
        ossFile.enableUploadCheckMd5sum();
        ossFile.uploadInBackground(callback);
        return ossFile.getResourceURL();
    }

    /**
     * Compresses the whole bitmap into memory as PNG; PNG is lossless, so the quality argument of
     * 100 is ignored.
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
