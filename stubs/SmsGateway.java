// Stand-in for the SMS gateway that SendInfoUtil posts to: checks the sign, "sends" by printing.
import com.sun.net.httpserver.HttpServer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsGateway {
	public static void main(String[] args) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", ex -> {
			String form = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			String msg = URLDecoder.decode(form.replaceFirst("^msg=", ""), "UTF-8");
			String body = msg.substring(msg.indexOf("\"body\":") + 7, msg.lastIndexOf('}'));
			String answer = "{\"code\":1,\"msg\":\"bad sign\"}";
			String text = args[1] + args[2] + args[3] + field(msg, "timestamp") + body;
			String sign = String.format("%032x", new BigInteger(1, md5.digest(text.getBytes("UTF-8"))));
			if (sign.equals(field(msg, "sign"))) {
				String[] mobiles = field(body, "mobiles").split(",");
				for (String mobile : mobiles) {
					System.out.println("SMS to " + mobile + ": " + field(body, "content"));
				}
				answer = "{\"code\":0,\"count\":" + mobiles.length + "}";
			}
			byte[] bytes = answer.getBytes("UTF-8");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
	}

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}
}
