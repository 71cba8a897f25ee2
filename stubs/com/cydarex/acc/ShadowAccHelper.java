package com.cydarex.acc;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the game's native engine: keeps each login result that AccHelper.jniWechatLoginResult hands it. */
@Implements(AccHelper.class)
public class ShadowAccHelper {
	public static final BlockingQueue<String[]> loginResults = new LinkedBlockingQueue<>();

	@Implementation
	protected static void jniWechatLoginResult(String openid, String unionid, String sex) {
		loginResults.add(new String[] {openid, unionid, sex});
	}

	/** The next result, waiting for the login's threads; null if none comes. */
	public static String[] nextLoginResult() throws InterruptedException {
		return loginResults.poll(10, TimeUnit.SECONDS);
	}
}
