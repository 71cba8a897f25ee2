package com.cydarex.acc;

/**
 * Mutable statics: a test that changes the secret must restore it.
 */
public class AccHelper {

	// ================================ settings: the game's WeChat app, replace both with its own
	public static String wechatAppId = "wx0000000000000000";
	public static String wechatAppSecret = "00000000000000000000000000000000";

	// ================================ native methods: the game's engine
	public static native void jniWechatLoginResult(String openid, String unionid, String sex);
}
