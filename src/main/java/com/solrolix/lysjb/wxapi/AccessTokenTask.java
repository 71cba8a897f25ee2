/*
 * Runs on a background thread to exchange a WeChat authorization code for an access token, openid
 * and unionid with an HTTP GET. On a 200 reply whose JSON holds all three fields, it passes them
 * to WXEntryActivity.fetchUserInfo to continue the login. On another status, a parse error or a
 * network error, it reports an empty login result, which also finishes the activity.
 */
package com.solrolix.lysjb.wxapi;

import android.util.Log;

import com.cydarex.acc.AccHelper;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class AccessTokenTask implements Runnable {
	final WXEntryActivity activity;
	final String code;
	
	AccessTokenTask(WXEntryActivity p_activity, String p_code){
		activity = p_activity;
		code = p_code;
	}
	
	@Override
	public void run() {
		final DefaultHttpClient httpclient = new DefaultHttpClient();
        final HttpGet httpget = new HttpGet(
                      "https://api.weixin.qq.com/sns/oauth2/access_token?"
                    + "appid=" + AccHelper.wechatAppId
                    + "&secret=" + AccHelper.wechatAppSecret
                    + "&code=" + code
                    + "&grant_type=authorization_code");
        
        // Becomes true only once the user-info step has been started. Every other path falls
        // through to the empty result at the end.
        boolean successful = false;

        try {
                HttpResponse response = httpclient.execute(httpget);
                if (200 == response.getStatusLine().getStatusCode()) {
                        InputStream httpin = response.getEntity().getContent();
                        String responseText = activity.readStream(httpin);
                        JSONObject jsonobj = new JSONObject(responseText);
                        // getString throws JSONException when a key is missing, which jumps to the
                        // catch block with successful still false. For example, a reply without
                        // unionid ends as an empty result even when it carries a token.
                        final String access_token = jsonobj.getString("access_token");
                        final String openid = jsonobj.getString("openid");
                        final String unionid = jsonobj.getString("unionid");

                        if(access_token != null && openid != null && unionid != null){
                        	activity.fetchUserInfo(access_token, openid, unionid);
                        	
                        	successful = true;
                        }
                }
        } catch (Exception e) {
                e.printStackTrace();
                Log.e(WXEntryActivity.TAG, String.valueOf(e.getMessage()));
        } finally {
            // Runs on both paths and releases the client's connections before any result is
            // reported.
            httpclient.getConnectionManager().shutdown();
		}

        if(!successful){
            WXEntryActivity.notifyLoginResult("" , "", "");
        }
	}

}
