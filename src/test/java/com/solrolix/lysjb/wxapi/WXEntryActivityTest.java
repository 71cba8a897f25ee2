/*
 * Tests the WeChat login activity against a stub IWXAPI and the local HTTPS OAuth server stub,
 * which runs once for the whole class. Results reach the engine through ShadowAccHelper's queue.
 * That queue and the queue of sent requests are both cleared before each test, so each test sees
 * only what it caused.
 */
package com.solrolix.lysjb.wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cydarex.acc.AccHelper;
import com.cydarex.acc.ShadowAccHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	static WeChatOAuthServer server;
	static final String[] NO_USER = {"", "", ""};
	/**
	 * Saved when each test object is made so that restoreSettings can put back a secret a test
	 * changed. The server keeps the secret it read when it started.
	 */
	final String appSecret = AccHelper.wechatAppSecret;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new WeChatOAuthServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void installWeChat() {
		// Each test gets a fresh stub API, set before any activity is built.
		WXEntryActivity.wxApi = WeChatApp.api();
		WeChatApp.requests.clear();
		ShadowAccHelper.loginResults.clear();
	}

	@After
	public void restoreSettings() {
		AccHelper.wechatAppSecret = appSecret;
	}

	static WXEntryActivity start(String counter) {
		Intent intent = new Intent().putExtra("_counter", counter);
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	@Test
	public void loginSendsOneRequestAndHandsTheUserOfTheCodeToTheEngine() throws Exception {
		WXEntryActivity activity = start("0");
		SendAuth.Req req = WeChatApp.nextRequest();
		assertEquals("snsapi_userinfo", req.scope);
		assertTrue(activity.isFinishing());
		// Only counter 0 sends a request, so starting again with counter 1 does not ask WeChat a
		// second time.
		start("1");
		assertNull(WeChatApp.nextRequest());

		WeChatApp.answer(activity, req, "code-42");
		// code-42 has 7 characters, so the stub server gives sex 7 % 3 = 1.
		assertArrayEquals(new String[] {"openid-code-42", "unionid-code-42", "1"}, ShadowAccHelper.nextLoginResult());
	}

	@Test
	public void wrongStateOrNoCodeHandsOnNoUser() throws Exception {
		WXEntryActivity activity = start("0");
		SendAuth.Req req = WeChatApp.nextRequest();
		SendAuth.Req forged = new SendAuth.Req();
		// The answer's state must match the one sent; on a mismatch the engine gets three empty
		// strings.
		forged.state = req.state + "x";
		WeChatApp.answer(activity, forged, "code-42");
		assertArrayEquals(NO_USER, ShadowAccHelper.nextLoginResult());

		start("0");
		WeChatApp.answer(activity, WeChatApp.nextRequest(), null);
		assertArrayEquals(NO_USER, ShadowAccHelper.nextLoginResult());
	}

	@Test
	public void refusedExchangeHandsOnNoUser() throws Exception {
		WXEntryActivity activity = start("0");
		// A secret that differs from the one the server read at start makes it refuse the code
		// exchange with errcode 40125.
		AccHelper.wechatAppSecret = "0123456789abcdef0123456789abcdef";
		WeChatApp.answer(activity, WeChatApp.nextRequest(), "code-42");
		assertArrayEquals(NO_USER, ShadowAccHelper.nextLoginResult());
	}
}
