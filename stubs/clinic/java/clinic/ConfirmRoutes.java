// Stands in for the clinic backend's dictionaries (degrees, job titles, hospitals, departments, specialties) and the doctor's base info and qualification endpoints.
package clinic;

import static clinic.AccountRoutes.str;
import static clinic.ClinicServer.fail;
import static clinic.ClinicServer.ok;
import static clinic.ClinicServer.on;
import static clinic.ClinicServer.state;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

class ConfirmRoutes {

	static void register() {
		on("publicData/selectPublicData", b -> ok(where("publicData", "classify_cd", str(b, "classifyCd"))));
		on("hospital/selectAllHospital", b -> {
			JsonArray found = new JsonArray();
			for (JsonElement e : state().getAsJsonArray("hospitals"))
				if (str(e.getAsJsonObject(), "name").contains(str(b, "hospital_name"))) found.add(e);
			return ok(page(found, str(b, "page"), str(b, "pageSize")));
		});
		on("hospital/selectOffice", b -> {
			if (byId("hospitals", str(b, "hospitalId")) == null) return fail("医院不存在");
			return ok(page(where("offices", "hospitalId", str(b, "hospitalId")), str(b, "page"), str(b, "pageSize")));
		});
		on("disease/selectDocDisease", b -> {
			Map<String, JsonArray> groups = new LinkedHashMap<>();
			for (JsonElement e : state().getAsJsonArray("diseases"))
				groups.computeIfAbsent(str(e.getAsJsonObject(), "categoryId"), k -> new JsonArray()).add(e);
			JsonArray out = new JsonArray();
			for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
				JsonObject c = new JsonObject();
				c.addProperty("id", g.getKey());
				c.add("list", g.getValue());
				out.add(c);
			}
			return ok(out);
		});
		on("doctor/perfectBaseInfo", ConfirmRoutes::perfectBaseInfo);
		on("doctor/verifyQualification", ConfirmRoutes::verifyQualification);
	}

	/** Name, sex, hospital, departments ("id,id,") and start of work ("yyyyMM"): whichever keys are sent. */
	static Object perfectBaseInfo(JsonObject b) {
		JsonObject d = ClinicServer.doctorBy("uid", str(b, "uid"));
		if (d == null) return fail("医生不存在");
		JsonObject hospital = null;
		if (b.has("hospital_id") && (hospital = byId("hospitals", str(b, "hospital_id"))) == null) return fail("医院不存在");
		JsonArray offices = new JsonArray();
		for (String id : ids(b, "office_ids")) {
			JsonObject o = byId("offices", id);
			if (o == null) return fail("科室不存在");
			offices.add(pick(o, "id", "officeNo", "officeName"));
		}
		if (b.has("beginwork") && !str(b, "beginwork").matches("\\d{6}")) return fail("开始工作时间格式不正确");
		copy(b, "name", d, "name");
		copy(b, "sex", d, "sex");
		copy(b, "beginwork", d, "beginwork");
		if (hospital != null) {
			d.addProperty("hospitalId", str(hospital, "id"));
			d.addProperty("hospitalName", str(hospital, "name"));
		}
		if (b.has("office_ids")) d.add("offices", offices);
		return ok(null);
	}

	/**
	 * Title (dictionary id or code), degree, specialties ("id,id,"), texts and certificate pictures. Sent
	 * certificates are stored and put the doctor back under review (isAuth "3").
	 */
	static Object verifyQualification(JsonObject b) {
		JsonObject d = ClinicServer.doctorBy("uid", str(b, "uid"));
		if (d == null) return fail("医生不存在");
		JsonObject title = null;
		if (b.has("job_title")) {
			for (JsonElement e : where("publicData", "classify_cd", "AC_TITLE")) {
				JsonObject t = e.getAsJsonObject();
				if (str(t, "id").equals(str(b, "job_title")) || str(t, "item_cd").equals(str(b, "job_title"))) title = t;
			}
			if (title == null) return fail("职称不存在");
		}
		JsonArray skilleds = new JsonArray();
		for (String id : ids(b, "skilled")) {
			JsonObject s = byId("diseases", id);
			if (s == null) return fail("擅长不存在");
			skilleds.add(pick(s, "id", "name"));
		}
		JsonArray cred = files(b, "credFiles"), pro = files(b, "proFiles");
		if (cred == null || pro == null) return fail("图片格式不正确");
		if (title != null) {
			d.addProperty("jobTitle", str(title, "item_cd"));
			d.addProperty("jobTitleName", str(title, "item_name"));
		}
		if (b.has("skilled")) d.add("skilleds", skilleds);
		copy(b, "education", d, "education");
		copy(b, "profile", d, "profile");
		copy(b, "personal_note", d, "personalNote");
		copy(b, "personal_achievement", d, "personalAchievement");
		if (b.has("credFiles")) d.add("credFiles", cred);
		if (b.has("proFiles")) d.add("proFiles", pro);
		if (b.has("credFiles") || b.has("proFiles")) d.addProperty("isAuth", "3");
		return ok(null);
	}

	/** The pictures of [{"way","old_name","file": base64}] stored as [{"id","path"}]; null when one is not base64. */
	private static JsonArray files(JsonObject b, String key) {
		JsonArray out = new JsonArray();
		if (!b.has(key)) return out;
		for (JsonElement e : b.getAsJsonArray(key)) {
			byte[] data;
			try {
				data = Base64.getDecoder().decode(str(e.getAsJsonObject(), "file"));
			} catch (IllegalArgumentException ex) {
				return null;
			}
			if (data.length == 0) return null;
			String path = ClinicServer.putImage(data);
			JsonObject f = new JsonObject();
			f.addProperty("id", path.replaceAll("\\D", ""));
			f.addProperty("path", path.substring("/YCYL/".length()));
			out.add(f);
		}
		return out;
	}

	private static JsonArray where(String list, String key, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : state().getAsJsonArray(list))
			if (str(e.getAsJsonObject(), key).equals(value)) out.add(e);
		return out;
	}

	private static JsonObject byId(String list, String id) {
		JsonArray found = where(list, "id", id);
		return found.size() == 0 ? null : found.get(0).getAsJsonObject();
	}

	/** The ids of a comma-terminated list ("12,15,"). */
	private static String[] ids(JsonObject b, String key) {
		String s = str(b, key);
		return s.isEmpty() ? new String[0] : s.split(",");
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) o.addProperty(k, str(from, k));
		return o;
	}

	private static void copy(JsonObject b, String key, JsonObject d, String to) {
		if (b.has(key)) d.addProperty(to, str(b, key));
	}

	/** One page of a list; page or pageSize "-1" (or absent) gives all of it. */
	private static JsonArray page(JsonArray all, String page, String size) {
		int p, n;
		try {
			p = Integer.parseInt(page);
			n = Integer.parseInt(size);
		} catch (NumberFormatException e) {
			return all;
		}
		if (p < 1 || n < 1) return all;
		JsonArray out = new JsonArray();
		for (int i = (p - 1) * n; i < Math.min(all.size(), p * n); i++) out.add(all.get(i));
		return out;
	}
}
