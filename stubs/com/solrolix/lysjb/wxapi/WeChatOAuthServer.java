/*
 * Imitates WeChat's two OAuth endpoints over HTTPS: a code is traded for a random token mapped to
 * a user made from that code, and the token then returns that user.
 */
package com.solrolix.lysjb.wxapi;

import com.cydarex.acc.AccHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for WeChat's OAuth server, api.weixin.qq.com: HTTPS on 127.0.0.1:443 with the self-signed
 * certificate that the build makes (stub.keystore), which the tests' hosts file and trust store point at.
 * It knows the app by the settings in AccHelper when it starts, trades a code for a token of the user
 * derived from that code, and answers that user for the token.
 */
public class WeChatOAuthServer {
	final String appId = AccHelper.wechatAppId, appSecret = AccHelper.wechatAppSecret;
	final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
	final HttpsServer server;

	public WeChatOAuthServer() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/sns/oauth2/access_token", exchange -> answer(exchange, accessToken(query(exchange))));
		server.createContext("/sns/userinfo", exchange -> answer(exchange, userInfo(query(exchange))));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	Map<String, Object> accessToken(Map<String, String> q) {
		if (!appId.equals(q.get("appid"))) return error(40013, "invalid appid");
		if (!appSecret.equals(q.get("secret"))) return error(40125, "invalid appsecret");
		if (!"authorization_code".equals(q.get("grant_type"))) return error(40002, "invalid grant_type");
		String code = q.get("code");
		if (code == null || code.isEmpty()) return error(40029, "invalid code");
		// Any non-empty code is accepted, and again each time it comes back, and the user is made
		// from the code; WeChat accepts each code once and names the signed-in user.
		Map<String, Object> user = Map.of("openid", "openid-" + code, "unionid", "unionid-" + code, "sex", code.length() % 3);
		String token = UUID.randomUUID().toString();
		// The token stays valid until the server stops, although expires_in says 7200 seconds,
		// after which WeChat's tokens lapse.
		users.put(token, user);
		return Map.of("access_token", token, "expires_in", 7200, "openid", user.get("openid"), "unionid", user.get("unionid"),
				"scope", "snsapi_userinfo");
	}

	Map<String, Object> userInfo(Map<String, String> q) {
		Map<String, Object> user = users.get(q.get("access_token"));
		if (user == null) return error(40001, "invalid credential, access_token is invalid");
		if (!user.get("openid").equals(q.get("openid"))) return error(40003, "invalid openid");
		return user;
	}

	static Map<String, Object> error(int code, String message) {
		return Map.of("errcode", code, "errmsg", message);
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> q = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	static void answer(HttpExchange exchange, Map<String, Object> body) throws IOException {
		byte[] bytes = new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; encoding=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
