/*
 * Runs on a background thread to fetch the WeChat user profile for an access token and openid. It
 * always reports through WXEntryActivity.notifyLoginResult, which finishes the activity. Any field
 * that could not be read is reported as an empty string.
 */
package com.solrolix.lysjb.wxapi;

import android.util.Log;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class UserInfoTask implements Runnable {
	final WXEntryActivity activity;
	final String accessToken, openId;

	UserInfoTask(WXEntryActivity p_activity, String p_accessToken, String p_openId){
		activity = p_activity;
		accessToken = p_accessToken;
		openId = p_openId;
	}
	
	@Override
	public void run() {
		// These empty defaults are what gets reported on a non-200 status or on any exception.
		String str_openid = "", str_unionid = "", str_sex = "";
		
		// ============================ user
        final DefaultHttpClient http = new DefaultHttpClient();
        final HttpGet get = new HttpGet(
                         "https://api.weixin.qq.com/sns/userinfo?"
                        + "access_token=" + accessToken
                        + "&openid=" + openId);
        
		try {
            HttpResponse response = http.execute(get);
            if (200 == response.getStatusLine().getStatusCode()) {
                    InputStream is = response.getEntity().getContent();
                    String responseText = activity.readStream(is);
                    JSONObject jsonobj = new JSONObject(responseText);

                    str_openid = jsonobj.getString("openid");
                    str_unionid = jsonobj.getString("unionid");
                    // Fields are read in order, so a failure keeps the ones already read. If sex
                    // is absent, openid and unionid keep their parsed values and sex is reported
                    // empty. A numeric sex comes back from getString in string form, so 1 becomes
                    // "1".
                    str_sex = jsonobj.getString("sex");                                            
            }
	    } catch (Exception e) {
	            e.printStackTrace();
	            Log.e(WXEntryActivity.TAG, String.valueOf(e.getMessage()));
	    } finally {
	        // Shuts the client down whether or not the request succeeded, before the result is
	        // reported.
	        http.getConnectionManager().shutdown();
		}
        
		WXEntryActivity.notifyLoginResult(str_openid, str_unionid, str_sex); 
	}
}
