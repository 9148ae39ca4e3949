// Stands in for the clinic's backend server: the /YCYL/app JSON endpoints, its pages, pictures and the app update file.
package clinic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class ClinicServer {

	public interface Route {
		Object answer(JsonObject body) throws Exception;
	}

	/** Every host the app names; all are answered here. */
	static final String[] HOSTS = { "api.clinic.example", "api.skinclinic.example", "api.app-host.example",
			"api.clinic-service.example", "api.service.example", "clinic-api.example", "api.example",
			"api.clinic-app.example", "api.medapp.example", "wx.clinic.example", "localhost", "127.0.0.1" };
	static final String[] AREAS = { "AccountRoutes", "HomeRoutes", "CareRoutes", "ConfirmRoutes", "ProfileRoutes",
			"ScheduleRoutes", "VideoRoutes", "WalletRoutes", "InfoRoutes" };
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static final Map<String, Route> routes = new HashMap<>();
	private static final Map<String, List<String>> outbox = new HashMap<>();
	private static final Map<String, byte[]> images = new HashMap<>();
	private static final Map<String, Boolean> secure = new HashMap<>();
	private static MockWebServer plain, tls;
	private static JsonObject state;
	private static int uploads, sessions;

	public static synchronized void start() {
		if (plain != null) return;
		try {
			HeldCertificate.Builder cb = new HeldCertificate.Builder().commonName("clinic");
			for (String h : HOSTS) cb.addSubjectAlternativeName(h);
			HeldCertificate cert = cb.build();
			HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(cert).build();
			HandshakeCertificates clientCerts = new HandshakeCertificates.Builder()
					.addTrustedCertificate(cert.certificate()).build();
			Dispatcher d = new Dispatcher() {
				@Override
				public MockResponse dispatch(RecordedRequest request) {
					return ClinicServer.dispatch(request);
				}

				@Override
				public MockResponse peek() {
					return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
				}
			};
			InetAddress lo = InetAddress.getByName("127.0.0.1");
			MockWebServer p = new MockWebServer();
			p.setDispatcher(d);
			p.start(lo, 0);
			tls = new MockWebServer();
			tls.setDispatcher(d);
			tls.useHttps(serverCerts.sslSocketFactory(), true);
			tls.start(lo, 0);
			plain = p;
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(plain.getPort()));
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(tls.getPort()));
			System.setProperty("http.nonProxyHosts", "");
			HttpsURLConnection.setDefaultSSLSocketFactory(clientCerts.sslSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException("clinic server did not start", e);
		}
		reset();
	}

	public static synchronized void reset() {
		JsonObject s = read("seed.json");
		for (String area : AREAS) {
			JsonObject part = read(area + ".json");
			if (part != null) for (Map.Entry<String, JsonElement> e : part.entrySet()) s.add(e.getKey(), e.getValue());
		}
		state = s;
		outbox.clear();
		images.clear();
		secure.clear();
		routes.clear();
		AccountRoutes.register();
		HomeRoutes.register();
		CareRoutes.register();
		ConfirmRoutes.register();
		ProfileRoutes.register();
		ScheduleRoutes.register();
		VideoRoutes.register();
		WalletRoutes.register();
		InfoRoutes.register();
	}

	public static synchronized void on(String path, Route r) {
		routes.put(path, r);
	}

	public static synchronized JsonObject state() {
		return state;
	}

	public static JsonObject ok(Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "1");
		o.addProperty("msg", "成功");
		if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
		return o;
	}

	public static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "0");
		o.addProperty("msg", msg);
		return o;
	}

	public static synchronized void sms(String phone, String text) {
		outbox.computeIfAbsent(phone, k -> new ArrayList<>()).add(text);
		System.out.println("[SMS to " + phone + "] " + text);
	}

	public static synchronized String lastSms(String phone) {
		List<String> l = outbox.get(phone);
		return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** Whether the last request to this endpoint (e.g. "clientLogin/login") came over TLS; null if none came. */
	public static synchronized Boolean secure(String endpoint) {
		return secure.get(endpoint);
	}

	public static synchronized String uidOf(String phone) {
		JsonObject d = doctorBy("mobile", phone);
		return d == null ? null : d.get("uid").getAsString();
	}

	/** The seed doctor whose key holds that value, or null. */
	static synchronized JsonObject doctorBy(String key, String value) {
		for (JsonElement e : state.getAsJsonArray("doctors")) {
			JsonObject d = e.getAsJsonObject();
			if (d.has(key) && !d.get(key).isJsonNull() && d.get(key).getAsString().equals(value)) return d;
		}
		return null;
	}

	public static String url(String path) {
		return "http://api.clinic.example" + (path.startsWith("/") ? path : "/" + path);
	}

	public static synchronized String putImage(byte[] data) {
		String path = "/YCYL/img/up-" + (++uploads) + ".jpg";
		images.put(path, data);
		return path;
	}

	private static JsonObject read(String name) {
		try (InputStream in = ClinicServer.class.getResourceAsStream("/clinic/" + name)) {
			if (in == null) return null;
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("bad seed " + name, e);
		}
	}

	static synchronized MockResponse dispatch(RecordedRequest request) {
		if ("CONNECT".equals(request.getMethod()))
			return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
		String path = pathOf(request.getRequestLine());
		try {
			if (path.startsWith("/YCYL/app/")) {
				Route r = routes.get(path.substring(10));
				if (r == null) return json(404, fail("没有这个接口: " + path));
				secure.put(path.substring(10), request.getHandshake() != null);
				String text = request.getBody().readUtf8().trim();
				JsonElement body = text.isEmpty() ? null : JsonParser.parseString(text);
				Object answer = r.answer(body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
				JsonElement out = answer instanceof JsonElement ? (JsonElement) answer : GSON.toJsonTree(answer);
				MockResponse resp = json(200, out);
				if (path.endsWith("/clientLogin/login") && out.isJsonObject() && out.getAsJsonObject().has("uid")
						&& "1".equals(out.getAsJsonObject().get("status").getAsString()))
					resp.addHeader("Set-Cookie", "JSESSIONID=" + out.getAsJsonObject().get("uid").getAsString() + "-"
							+ (++sessions) + "; Path=/YCYL");
				return resp;
			}
			if ((path.startsWith("/YCYL/html/") || path.startsWith("/YLWX/html/")) && !path.contains("..")) {
				try (InputStream in = ClinicServer.class.getResourceAsStream("/clinic/html/" + path.substring(11))) {
					if (in == null) return text(404, "text/html; charset=UTF-8", "<html>404</html>");
					ByteArrayOutputStream bo = new ByteArrayOutputStream();
					in.transferTo(bo);
					return new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8")
							.setBody(new Buffer().write(bo.toByteArray()));
				}
			}
			if (path.startsWith("/YCYL/img/")) {
				byte[] stored = images.get(path);
				boolean jpg = stored != null && stored.length > 1 && (stored[0] & 0xff) == 0xff && (stored[1] & 0xff) == 0xd8;
				return new MockResponse().setHeader("Content-Type", jpg ? "image/jpeg" : "image/png")
						.setBody(new Buffer().write(stored != null ? stored : png(path.hashCode())));
			}
			if (path.startsWith("/YCYL/download/") || path.equals(updatePath())) {
				byte[] apk = new byte[4096];
				for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + path.length());
				apk[0] = 'P';
				apk[1] = 'K';
				return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
						.setBody(new Buffer().write(apk));
			}
			return text(404, "text/plain; charset=UTF-8", "not found: " + path);
		} catch (Exception e) {
			e.printStackTrace();
			return json(500, fail("服务器错误: " + e));
		}
	}

	private static String updatePath() {
		try {
			return URI.create(state.getAsJsonObject("version").get("fileUrl").getAsString()).getPath();
		} catch (Exception e) {
			return null;
		}
	}

	/** The path of a request line, in origin form or absolute form (a proxied request), without its query. */
	static String pathOf(String requestLine) {
		String[] parts = requestLine.split(" ");
		String target = parts.length > 1 ? parts[1] : "/";
		int scheme = target.indexOf("://");
		if (scheme >= 0) {
			int slash = target.indexOf('/', scheme + 3);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int q = target.indexOf('?');
		if (q >= 0) target = target.substring(0, q);
		try {
			return URI.create(target).getPath();
		} catch (Exception e) {
			return target;
		}
	}

	private static MockResponse json(int code, JsonElement body) {
		return text(code, "application/json; charset=UTF-8", GSON.toJson(body));
	}

	private static MockResponse text(int code, String type, String body) {
		return new MockResponse().setResponseCode(code).setHeader("Content-Type", type)
				.setBody(new Buffer().writeUtf8(body));
	}

	/** A small solid PNG whose colour comes from the seed. */
	static byte[] png(int seed) {
		int w = 16;
		int rgb = 0x404040 | (seed & 0xbfbfbf);
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++)
			for (int x = 0; x < w; x++) {
				int i = y * (1 + w * 3) + 1 + x * 3;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		Deflater def = new Deflater();
		def.setInput(raw);
		def.finish();
		byte[] z = new byte[raw.length + 64];
		int zn = def.deflate(z);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put((byte) 0)
				.put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", java.util.Arrays.copyOf(z, zn));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
