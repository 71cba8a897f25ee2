/*
 * Runs a WeChat login from inside an Activity and reports openid, unionid and sex back through
 * AccHelper.jniWechatLoginResult. On a first launch, onCreate schedules sendAuthRequest, which
 * stores a random state and sends the request. When a response arrives, onResp checks that state
 * and starts AccessTokenTask, which leads to UserInfoTask, each on its own thread. Every path
 * after a response ends in notifyLoginResult, which finishes whichever instance the static
 * activity field holds. The static wxApi, counter and pendingAuthState keep state across launches.
 */
package com.solrolix.lysjb.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydarex.acc.AccHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	// ================================ consts
	static final String TAG = WXEntryActivity.class.getSimpleName();
	
	// ================================ vars 
    static Context activity;
    
	/**
	 * Created and registered once per process and reused by later launches. sendAuthRequest needs
	 * it to be set.
	 */
	public static IWXAPI wxApi = null;

	/**
	 * Static, so it survives across launches. A launch sends a new request only while it is 0 or
	 * below, and sending raises it by one.
	 */
	public static int counter;
	
	private static final SecureRandom STATE_RANDOM = new SecureRandom();
	
	/**
	 * State of the request awaiting an answer. onResp clears it before comparing, so one stored
	 * state can match at most one response.
	 */
	private static volatile String pendingAuthState = null;
	
	// ================================ lifecycle
    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		activity = this;
        
        // An "_counter" extra overrides the static counter; for example, "0" forces a new request
        // on this launch. Without the extra, the value from earlier launches is kept. A
        // non-numeric value throws NumberFormatException.
        String strCounter = getIntent().getExtras().getString("_counter");
        if(strCounter != null){
        	counter = Integer.parseInt(strCounter);
        }
        
        if(wxApi == null){
        	wxApi = WXAPIFactory.createWXAPI(activity, AccHelper.wechatAppId);	
	        wxApi.registerApp(AccHelper.wechatAppId);	    
        }
	        		       
        // The SDK parses this launch's intent and calls onReq or onResp when the intent carries a
        // request or a response.
        wxApi.handleIntent(this.getIntent(), this);
        
        // The counter is raised before the thread starts, so a later launch that finds it at 1
        // does not send another request.
        if(counter <= 0){
        	++counter;
	        
	        (new Thread(new DelayedAuthTask(this))).start();
        }
    }

	@Override
	public void onReq(BaseReq req) {
		
	}
	
    /**
     * Joins all lines with no separators, so JSON survives but newlines are lost. The stream is
     * closed in every case, and after a read error the text read so far is returned.
     */
    public String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
                while ((line = reader.readLine()) != null) {
                        sb.append(line);
                }
        } catch (IOException e) {
                e.printStackTrace();
        } finally {
                try {
                        is.close();
                } catch (IOException e) {
                        e.printStackTrace();
                }
        }
        return sb.toString();
	}

	@Override
	public void onResp(BaseResp resp) {
		boolean successful = false; 
		
        if (resp instanceof SendAuth.Resp) {
            final SendAuth.Resp authResp = (SendAuth.Resp) resp;
            final String code = authResp.code;
            // The stored state is read and cleared before the check, so a repeated or late
            // response fails. For example, a code arriving with a state other than the stored one
            // gives an empty login result.
            final String expectedState = pendingAuthState;
            pendingAuthState = null;
            if (code != null && expectedState != null && expectedState.equals(authResp.state)) {  
                successful = true;
                
                (new Thread(new AccessTokenTask(this, code))).start();
            }
        }
                        
        // Covers non-auth responses, a missing code and a state mismatch. Success here only means
        // the token request was started.
        if(!successful){
            WXEntryActivity.notifyLoginResult("" , "", "");	
        }
	}
	
    protected void fetchUserInfo(String p_access_token, String p_openid, String p_unionid){
    	(new Thread(new UserInfoTask(this, p_access_token, p_openid))).start();
    }
    
	private static String createRandomState() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        // Ten timestamp digits, then a 130-bit random number in base 32. The random part is up to
        // 26 characters (130 / 5), or fewer when its leading digits are zero.
        return format.format(new Date()) + new BigInteger(130, STATE_RANDOM).toString(32);
    }

	// ================================ exported methods
	public static void sendAuthRequest(){
	    final SendAuth.Req req = new SendAuth.Req();
	    req.scope = "snsapi_userinfo";
	    req.state = "wechat_sdk_demo_test-" + createRandomState();
	    // The state is stored before sendReq, so it is already in place when the response comes
	    // back.
	    pendingAuthState = req.state;
		wxApi.sendReq(req);
	}
	
	public static void notifyLoginResult(String openid, String unionid, String sex){
		// Null fields become empty strings before the call into AccHelper, and the activity is
		// finished after every report, whether or not the login succeeded.
		AccHelper.jniWechatLoginResult(openid == null ? "" : openid, unionid == null ? "" : unionid, sex == null ? "" : sex);
	    ((Activity)activity).finish();
	}
}
