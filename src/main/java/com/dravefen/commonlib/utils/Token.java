/*
 * Supplies a per-device identifier string, kept under a fixed key in the system settings so it
 * survives restarts. getToken reads the stored value first, then a static in-memory copy, and only
 * then generates a token from device values and the current time, storing it in both places. If
 * the settings write fails, each new process generates a different token, because the time is part
 * of the input.
 */
package com.dravefen.commonlib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dravefen.commonlib.Config;
import com.dravefen.commonlib.org.apache.commons.codec.binary.Base64;
import com.dravefen.commonlib.org.apache.commons.codec.binary.Hex;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Token {
    private static final String TOKEN_KEY = "android-3ee01975-b150-4dfe-b506-763dc0eadc3e";
    private static final String TAG = "Token";
    /**
     * This cache is shared across the process and is consulted only when the settings value is
     * empty.
     */
    private static String mToken = null;
    
    public static String getToken(Context context) {
    	ContentResolver cr = context.getContentResolver();
        String preToken = Settings.System.getString(cr, TOKEN_KEY);
        
        if (TextUtils.isEmpty(preToken)) {
	        if (TextUtils.isEmpty(mToken)) {
	        	// The check is repeated under the class lock so concurrent first calls in one
	        	// process generate and store a single token.
	        	synchronized(Token.class) {
	        		if (TextUtils.isEmpty(mToken)) {
	        			mToken = generateToken(context);
	        			// Writing system settings can throw; the token is still cached in memory
	        			// and returned.
	        			try {
		        			Settings.System.putString(cr, TOKEN_KEY, mToken);
		        		} catch (Exception e) {
		        			if (Config.LOG) Log.e(TAG, "Writing settings error!!");
		        		}
	        		}
	        	}
	        }
	        preToken = mToken;
        }
        
        return preToken;
    }
    
    /**
     * Joins DeviceInfoHelper values and the time with underscores (null parts become "null"),
     * hashes the result and hex-encodes the hash text. MD5 gives 16 bytes, Base64 makes those 24
     * characters, and hex doubles that to a 48-character lowercase token.
     */
    public static String generateToken(Context c) {
    	String imei = DeviceInfoHelper.getIMEI(c);
    	String sn = DeviceInfoHelper.getSN(c);
    	String mac = DeviceInfoHelper.getWifiMac(c);
    	String mmcID = DeviceInfoHelper.getMmcID();
    	String freeMem = DeviceInfoHelper.getFreeMemoryKBs();
    	long initTime = System.currentTimeMillis();
        String tokenStr = hashData((new StringBuilder()).append(imei).append("_").append(mac).
        		append("_").append(sn).append("_").append(initTime).
        		append("_").append(mmcID).append("_").append(freeMem).toString());
        return Hex.encodeHexString(tokenStr.getBytes());
    }
    
    /**
     * If MD5 or UTF-8 is unavailable, the input comes back unhashed, so the token becomes the hex
     * of the raw joined string.
     */
    private static String hashData(String s) {
    	String sToReturn = s;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();
            sToReturn = new String(Base64.encodeBase64(messageDigest), "UTF-8");
        } catch (NoSuchAlgorithmException e) {
        	if (Config.LOG) Log.e(TAG, "Encoding#1 not found.", e);
        } catch (UnsupportedEncodingException e) {
        	if (Config.LOG) Log.e(TAG, "Encoding#2 not found.", e);
        }
        return sToReturn;
    }
}
