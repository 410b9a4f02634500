/*
 * Tests SendInfoUtil against a local HTTP server whose handler stores the decoded msg form field
 * of each request and answers ok. A fresh server starts before each test and stops after it.
 */
package com.dalroro.send;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class SendInfoUtilTest {
	private HttpServer server;
	private String url;
	/**
	 * Written on the server's handler thread and read by the test thread.
	 */
	private volatile String msg;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, read back for the URL.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			// The \A delimiter makes next() return the whole request body.
			String form = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			msg = URLDecoder.decode(form.substring("msg=".length()), "UTF-8");
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort() + "/sms";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void sendPostsSignedDocumentAndPrintsAnswer() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures printed output to check the answer; finally restores it even if send throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			SendInfoUtil.init(url, "app", "tok", "secret");
			SendInfoUtil.send("13000000001,13000000002", "Say \"1\"\nbye", "", "http://cb");
		} finally {
			System.setOut(out);
		}
		// The timestamp is made at send time, so it is taken from the captured message to rebuild
		// the expected sign.
		String timestamp = msg.replaceAll(".*\"timestamp\":\"(\\d+)\".*", "$1");
		String body = "{\"content\":\"Say \\\"1\\\"\\nbye\",\"mobiles\":\"13000000001,13000000002\",\"sendtime\":\"\",\"callback\":\"http://cb\"}";
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("apptoksecret" + timestamp + body).getBytes("UTF-8"));
		// %032x keeps leading zeros that BigInteger drops.
		String sign = String.format("%032x", new BigInteger(1, md5));
		assertEquals("{\"head\":{\"appid\":\"app\",\"token\":\"tok\",\"timestamp\":\"" + timestamp + "\",\"sign\":\"" + sign + "\"},\"body\":" + body + "}", msg);
		assertEquals("ok", printed.toString("UTF-8").trim());
	}

	@Test
	public void mainSendsDemoSms() throws Exception {
		SendInfoUtil.main(new String[] {url, "app", "tok", "secret"});
		assertTrue(msg.contains("\"mobiles\":\"13000000000\""));
	}
}
