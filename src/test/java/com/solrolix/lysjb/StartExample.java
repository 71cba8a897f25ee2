/*
 * Prints a walk through the app's start as a Robolectric test. Each engine call to LoadingUtil
 * runs on its own thread, and the visibility of layers 1 and 3 is printed after each call. Then a
 * WeChat login runs against the local OAuth server stub, and the test prints the result handed to
 * the engine.
 */
package com.solrolix.lysjb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cydarex.acc.ShadowAccHelper;
import com.cydarex.loading.LoadingUtil;
import com.solrolix.lysjb.wxapi.WXEntryActivity;
import com.solrolix.lysjb.wxapi.WeChatApp;
import com.solrolix.lysjb.wxapi.WeChatOAuthServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start: runs the app in Robolectric, playing the engine's and the WeChat app's parts. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	Activity main;

	/** A call from the engine's thread, then the UI thread's turn. */
	void engine(String call, Runnable jni) throws InterruptedException {
		Thread thread = new Thread(jni);
		thread.start();
		thread.join();
		// Running the main looper after join lets anything the call posted to the UI thread take
		// effect before the layers are read.
		shadowOf(Looper.getMainLooper()).idle();
		print(call, "");
	}

	void print(String call, Object answer) {
		System.out.printf("%-22s %-6s layer 1 %s, layer 3 %s%n", call, answer,
				shown(R.id.loading1_imageView1), shown(R.id.loading3_imageView1));
	}

	String shown(int imageViewId) {
		// Visibility is read from the image view's parent, not from the image view itself.
		return ((View) main.findViewById(imageViewId).getParent()).getVisibility() == View.VISIBLE ? "shown " : "hidden";
	}

	@Test
	public void run() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		print("isCoverFinishJNI()", LoadingUtil.isCoverFinishJNI());
		engine("playLoadingJNI(1)", () -> LoadingUtil.playLoadingJNI(1));
		engine("playLoadingJNI(3)", () -> LoadingUtil.playLoadingJNI(3));
		engine("stopLoadingJNI(1)", () -> LoadingUtil.stopLoadingJNI(1));
		engine("stopLoadingJNI(3)", () -> LoadingUtil.stopLoadingJNI(3));
		engine("stopLoadingJNI(2)", () -> LoadingUtil.stopLoadingJNI(2));
		// 300 ms of looper time lets the fade-out begun by stopLoadingJNI(2) finish before
		// isCoverFinish2JNI is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		print("isCoverFinish2JNI()", LoadingUtil.isCoverFinish2JNI());

		WeChatOAuthServer server = new WeChatOAuthServer();
		WXEntryActivity.wxApi = WeChatApp.api();
		// With counter 0 the login activity sends one auth request, as WXEntryActivityTest shows.
		Intent intent = new Intent().putExtra("_counter", "0");
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		SendAuth.Req req = WeChatApp.nextRequest();
		System.out.println("WeChat app received SendAuth.Req scope=" + req.scope + " state=" + req.state);
		// The code changes from run to run; the stub server turns it into openid-<code> and
		// unionid-<code>, and its length modulo 3 gives the sex.
		String code = "code-" + System.nanoTime() % 1000;
		WeChatApp.answer(login, req, code);
		System.out.println("WeChat answered code " + code + ", engine received " + Arrays.toString(ShadowAccHelper.nextLoginResult()));
		server.stop();
	}
}
