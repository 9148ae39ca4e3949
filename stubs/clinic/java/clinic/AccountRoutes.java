// Stands in for the clinic backend's version check and account endpoints (login, register, SMS codes, passwords).
package clinic;

import static clinic.ClinicServer.fail;
import static clinic.ClinicServer.ok;
import static clinic.ClinicServer.on;
import static clinic.ClinicServer.state;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

class AccountRoutes {

	private static final Random random = new Random();
	private static final List<String> PRIVATE = Arrays.asList("password", "subAccount", "registrationIds");

	static void register() {
		on("version/upgrade", b -> {
			JsonObject latest = state().getAsJsonObject("version").deepCopy();
			if (compareVersions(latest.get("version").getAsString(), str(b, "currentVersion")) <= 0)
				latest.addProperty("renovate", 0);
			JsonObject o = new JsonObject();
			o.addProperty("status", 1);
			o.addProperty("msg", "成功");
			o.add("keylist", latest);
			return o;
		});
		on("clientLogin/login", b -> {
			JsonObject d = ClinicServer.doctorBy("mobile", str(b, "account"));
			if (d == null) return fail("账号不存在");
			if (!d.get("password").getAsString().equalsIgnoreCase(str(b, "passWord"))) return fail("密码错误");
			String reg = str(b, "registration_id");
			if (!reg.isEmpty()) {
				if (!d.has("registrationIds")) d.add("registrationIds", new JsonArray());
				if (!d.getAsJsonArray("registrationIds").contains(new JsonPrimitive(reg)))
					d.getAsJsonArray("registrationIds").add(reg);
			}
			JsonObject o = ok(null);
			o.addProperty("uid", d.get("uid").getAsString());
			o.addProperty("isAuth", d.get("isAuth").getAsString());
			o.addProperty("devicetoken", md5(d.get("uid").getAsString() + System.nanoTime()));
			if (d.has("subAccount")) o.add("subAccount", d.get("subAccount").deepCopy());
			return o;
		});
		on("doctor/queryBaseInfo", b -> {
			JsonObject d = ClinicServer.doctorBy("uid", str(b, "uid"));
			if (d == null) return fail("医生不存在");
			JsonObject o = ok(null);
			for (Map.Entry<String, JsonElement> e : d.entrySet())
				if (!PRIVATE.contains(e.getKey())) o.add(e.getKey(), e.getValue().deepCopy());
			return o;
		});
		on("sendSms/identifyingCode", b -> {
			String phone = str(b, "mobile");
			if (!phone.matches("1[0-9]{10}")) return fail("手机号格式不正确");
			String code = sixDigits();
			codes().addProperty(phone, code);
			ClinicServer.sms(phone, "验证码：" + code);
			return ok(null);
		});
		on("reg/phone", b -> {
			String phone = str(b, "mobile");
			if (!checkCode(phone, str(b, "code"))) return fail("验证码错误");
			if (ClinicServer.doctorBy("mobile", phone) != null) return fail("该手机号已注册");
			if (str(b, "password").isEmpty()) return fail("密码不能为空");
			codes().remove(phone);
			int next = 10001;
			for (JsonElement e : state().getAsJsonArray("doctors"))
				next = Math.max(next, Integer.parseInt(e.getAsJsonObject().get("uid").getAsString()) + 1);
			JsonObject d = new JsonObject();
			d.addProperty("uid", String.valueOf(next));
			d.addProperty("mobile", phone);
			d.addProperty("password", str(b, "password").toLowerCase());
			d.addProperty("isAuth", "0");
			state().getAsJsonArray("doctors").add(d);
			JsonObject o = ok(null);
			o.addProperty("uid", d.get("uid").getAsString());
			return o;
		});
		on("clientLogin/resetPwd", b -> {
			String phone = str(b, "mobile");
			if (!checkCode(phone, str(b, "identifyingCode"))) return fail("验证码错误");
			JsonObject d = ClinicServer.doctorBy("mobile", phone);
			if (d == null) return fail("该手机号未注册");
			codes().remove(phone);
			String psw = sixDigits();
			d.addProperty("password", md5(psw));
			ClinicServer.sms(phone, "新密码：" + psw);
			return ok(null);
		});
		on("clientLogin/modifyPwd", b -> {
			JsonObject d = ClinicServer.doctorBy("uid", str(b, "userId"));
			if (d == null) return fail("医生不存在");
			if (!d.get("password").getAsString().equalsIgnoreCase(str(b, "oldPwd"))) return fail("原密码错误");
			if (str(b, "newPwd").isEmpty()) return fail("新密码不能为空");
			d.addProperty("password", str(b, "newPwd").toLowerCase());
			return ok(null);
		});
		on("jpush/unbinding", b -> {
			JsonObject d = ClinicServer.doctorBy("uid", str(b, "user_id"));
			if (d == null) return fail("医生不存在");
			if (d.has("registrationIds"))
				d.getAsJsonArray("registrationIds").remove(new JsonPrimitive(str(b, "registration_id")));
			return ok(null);
		});
	}

	static String str(JsonObject b, String key) {
		JsonElement e = b.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
	}

	private static JsonObject codes() {
		if (!state().has("smsCodes")) state().add("smsCodes", new JsonObject());
		return state().getAsJsonObject("smsCodes");
	}

	private static boolean checkCode(String phone, String code) {
		JsonElement kept = codes().get(phone);
		return kept != null && !code.isEmpty() && kept.getAsString().equals(code);
	}

	private static String sixDigits() {
		return String.format("%06d", random.nextInt(1000000));
	}

	/** Numeric compare of dotted versions ("1.10" > "1.9"); missing parts count as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(part(x, i), part(y, i));
			if (c != 0) return c;
		}
		return 0;
	}

	private static int part(String[] p, int i) {
		try {
			return i < p.length ? Integer.parseInt(p[i].replaceAll("\\D", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String md5(String s) throws Exception {
		byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, h));
	}
}
