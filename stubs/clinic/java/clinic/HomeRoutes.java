// Stands in for the clinic backend's home page (banners, notice lines, map buttons), the map's city consultations and the doctor's patient list.
package clinic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class HomeRoutes {

	static void register() {
		ClinicServer.on("banner/select", b -> byType("banners", "img_path", b, "获取轮播图失败"));
		ClinicServer.on("banner/advertising", b -> byType("advertisings", "content", b, "获取公告失败"));
		ClinicServer.on("map/initButtonInfo", HomeRoutes::buttons);
		ClinicServer.on("map/loadConsu", HomeRoutes::consults);
		ClinicServer.on("map/loadConsuDetail", HomeRoutes::consultDetail);
		ClinicServer.on("doctor/mySick", HomeRoutes::mySick);
	}

	/** The entries of that list made for the asked app type (2 = the doctors' app). */
	static JsonObject byType(String list, String field, JsonObject b, String failMsg) {
		JsonArray all = ClinicServer.state().getAsJsonArray(list);
		if (all == null) return ClinicServer.fail(failMsg);
		JsonArray out = new JsonArray();
		for (JsonObject o : objects(all))
			if (str(o, "type").equals(str(b, "type"))) {
				JsonObject e = new JsonObject();
				e.addProperty(field, str(o, field));
				out.add(e);
			}
		return ClinicServer.ok(out);
	}

	/** The map's disease buttons, each with the number of consultations about it. */
	static JsonObject buttons(JsonObject b) {
		if (ClinicServer.doctorBy("uid", str(b, "user_id")) == null) return ClinicServer.fail("医生不存在");
		JsonArray out = new JsonArray();
		for (JsonObject d : objects(ClinicServer.state().getAsJsonArray("mapButtons"))) {
			int n = 0;
			for (JsonObject c : objects(ClinicServer.state().getAsJsonArray("mapConsults")))
				if (str(c, "diseaseId").equals(str(d, "id"))) n++;
			JsonObject e = d.deepCopy();
			e.addProperty("num", String.valueOf(n));
			out.add(e);
		}
		return ClinicServer.ok(out);
	}

	/** One page of a city's consultations, of one disease when disease_id is given. */
	static JsonObject consults(JsonObject b) {
		JsonObject city = find("cities", "code", str(b, "code"));
		if (city == null) return ClinicServer.fail("城市编码错误");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : objects(ClinicServer.state().getAsJsonArray("mapConsults")))
			if (str(c, "code").equals(str(b, "code"))
					&& (str(b, "disease_id").isEmpty() || str(c, "diseaseId").equals(str(b, "disease_id")))) {
				JsonObject r = consult(c);
				r.addProperty("patient_sex", c.get("sex").getAsInt());
				r.addProperty("technical_level", c.get("tec").getAsInt());
				r.addProperty("service_level", c.get("ser").getAsInt());
				rows.add(r);
			}
		JsonObject o = ClinicServer.ok(page(rows, b));
		o.addProperty("title_name", str(city, "name") + "咨询建议");
		return o;
	}

	static JsonObject consultDetail(JsonObject b) {
		JsonObject c = find("mapConsults", "orderId", str(b, "order_id"));
		if (c == null) return ClinicServer.fail("咨询不存在");
		JsonObject r = consult(c);
		JsonObject doc = ClinicServer.doctorBy("uid", str(c, "doctorId"));
		r.addProperty("patient_sex", str(c, "sex"));
		r.addProperty("patient_age", str(c, "age"));
		r.addProperty("patient_photo", str(c, "photo"));
		r.addProperty("doc_photo", str(doc, "photoPath"));
		r.addProperty("hospital_name", str(doc, "hospitalName"));
		r.addProperty("detail", str(c, "detail"));
		return ClinicServer.ok(r);
	}

	/** The fields a consultation shows in the list and in its detail. */
	static JsonObject consult(JsonObject c) {
		JsonObject doc = ClinicServer.doctorBy("uid", str(c, "doctorId"));
		JsonObject r = new JsonObject();
		r.addProperty("orderId", str(c, "orderId"));
		r.addProperty("name", str(find("cities", "code", str(c, "code")), "name"));
		r.addProperty("complaint", str(c, "complaint"));
		r.addProperty("disease_name", str(find("mapButtons", "id", str(c, "diseaseId")), "name"));
		r.addProperty("drug_name", str(c, "drug"));
		r.addProperty("doc_name", str(doc, "name"));
		r.addProperty("job_title", str(doc, "jobTitleName"));
		r.addProperty("order_time", str(c, "time"));
		return r;
	}

	/** One page of the doctor's orders in that state (1 to see, 2 done), newest first, by patient name. */
	static JsonObject mySick(JsonObject b) {
		if (ClinicServer.doctorBy("uid", str(b, "doctorId")) == null) return ClinicServer.fail("医生不存在");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : objects(ClinicServer.state().getAsJsonArray("orders"))) {
			JsonObject p = find("patients", "patientId", str(o, "patientId"));
			if (!str(o, "doctorId").equals(str(b, "doctorId")) || !str(o, "status").equals(str(b, "status"))
					|| !str(p, "name").contains(str(b, "name")))
				continue;
			JsonObject r = new JsonObject();
			for (String k : new String[] { "orderId", "patientId", "orderType", "complaint", "workDate", "beginTime", "endTime" })
				r.addProperty(k, str(o, k));
			r.addProperty("patientName", str(p, "name"));
			r.addProperty("patientSex", str(p, "sex"));
			r.addProperty("patientPhoto", str(p, "photo"));
			rows.add(r);
		}
		rows.sort(Comparator.comparing((JsonObject r) -> str(r, "workDate")).reversed());
		return ClinicServer.ok(page(rows, b));
	}

	static JsonArray page(List<JsonObject> rows, JsonObject b) {
		int size = str(b, "pageSize").isEmpty() ? 10 : Integer.parseInt(str(b, "pageSize"));
		int from = (Math.max(1, str(b, "page").isEmpty() ? 1 : Integer.parseInt(str(b, "page"))) - 1) * size;
		JsonArray out = new JsonArray();
		for (int i = from; i < Math.min(rows.size(), from + size); i++) out.add(rows.get(i));
		return out;
	}

	static JsonObject find(String list, String key, String value) {
		for (JsonObject o : objects(ClinicServer.state().getAsJsonArray(list)))
			if (str(o, key).equals(value)) return o;
		return null;
	}

	static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
		return l;
	}

	static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}
}
