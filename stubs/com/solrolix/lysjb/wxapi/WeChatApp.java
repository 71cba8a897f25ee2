package com.solrolix.lysjb.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Stand-in for the WeChat app: an IWXAPI that keeps the auth requests it is sent and answers them as WeChat does. */
public class WeChatApp {
	public static final BlockingQueue<SendAuth.Req> requests = new LinkedBlockingQueue<>();

	/** registerApp, handleIntent and sendReq, the members that WXEntryActivity calls, all succeed. */
	public static IWXAPI api() {
		return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
			if (method.getName().equals("sendReq")) {
				requests.add((SendAuth.Req) args[0]);
			}
			return true;
		});
	}

	/** The next request, running the main looper while the activity's own thread posts it; null if none comes. */
	public static SendAuth.Req nextRequest() throws InterruptedException {
		for (int i = 0; i < 100 && requests.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return requests.poll();
	}

	/** WeChat's answer after the user agreed: the code it issued and the state of the request. */
	public static void answer(WXEntryActivity activity, SendAuth.Req req, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		resp.state = req.state;
		activity.onResp(resp);
	}
}
