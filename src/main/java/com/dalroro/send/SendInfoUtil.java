/*
 * Sends one SMS request per call over HTTP: the server URL and credentials stored by init are
 * combined with the escaped message fields into a JSON envelope, whose head carries a signature
 * over credentials, timestamp and body. The JSON is posted as the form field msg and the response
 * text is printed. init must run before send, because the static fields start empty and send reads
 * them directly.
 */
package com.dalroro.send;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SendInfoUtil {
	/**
	 * Shared by every send call and replaced together by init.
	 */
	private static String smsServer = "";
	private static String APPID = "";
	private static String TOKEN = "";
	private static String APPSECRET = "";
	
	/**
	 * 
	 * 初始化短信服务器信息
	 * 
	 * @param url
	 * @param appid
	 * @param token
	 * @param appsecret
	 */
	public static void init(String url,String appid,String token, String appsecret){
		smsServer = url;
		APPID = appid;
		TOKEN = token;
		APPSECRET = appsecret;
	}
	
	public static void send(String mobiles,String content,String sendtime,String callback) throws ClientProtocolException, IOException {
		// The same timestamp value goes into both the signature and the head.
		Long timestamp  = System.currentTimeMillis();
		String body = "{\"content\":\""+escape(content)+"\",\"mobiles\":\""+escape(mobiles)+"\",\"sendtime\":\""+escape(sendtime)+"\",\"callback\":\""+escape(callback)+"\"}";
		// Signed before the "body": prefix is added, so only the bare JSON object is covered by
		// the signature.
		String sign = Crypto.MD5(APPID+TOKEN+APPSECRET+timestamp+body);
		body = "\"body\":"+body;

		// Each call builds its own client; the finally block shuts down its connection manager
		// even when execute throws.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(smsServer);

		StringBuffer sb = new StringBuffer("{");
		
		sb.append("\"head\":{\"appid\":\""+APPID+"\",\"token\":\""+TOKEN+"\",\"timestamp\":\""+timestamp+"\",\"sign\":\""+sign+"\"},");
		sb.append(body);
		sb.append("}");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("msg", sb.toString()));

		httpost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
		try {
		HttpResponse response = httpclient.execute(httpost);

		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream instream = entity.getContent();
			byte buf[] = new byte[8192];
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = instream.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			bos.flush();
			String result = new String(bos.toByteArray(), "UTF-8");
			System.out.println(result);
		}
		} finally {
		httpclient.getConnectionManager().shutdown();
		}
		
	}
	
	private static String escape(String value) {
		// Backslashes are doubled first so escapes added later are not doubled again, e.g. a"b
		// becomes a\"b, not a\\"b. A null value becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}
	
	public static void main(String[] args) throws IOException{
		// Needs at least four arguments, in the order url, appid, token, appsecret.
		init(args[0], args[1], args[2], args[3]);
		send("13000000000", "吗拉个大扳子的","","http://www.baidu.com");
	}

}
