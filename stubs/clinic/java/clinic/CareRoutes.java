// Stands in for the clinic backend's patients and consultations endpoints: record, diagnosis, pickers' catalogs, order messages.
package clinic;

import static clinic.ClinicServer.fail;
import static clinic.ClinicServer.ok;
import static clinic.ClinicServer.on;
import static clinic.ClinicServer.state;
import static clinic.HomeRoutes.find;
import static clinic.HomeRoutes.objects;
import static clinic.HomeRoutes.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Orders and patients are HomeRoutes' ("orders", "patients"). Here: "diseases", "medicines", "diagnoses"
 * [{orderId, doctorId, patientId, diseaseIds, diseaseNames, drugs [{drug_id, drug_name, amount, usaged, dosage}],
 * detail, time}], "leaveMessages" [{orderId, user_type, user_id, content, create_time}], "leaveMsgClosed" [orderId].
 */
class CareRoutes {

	static void register() {
		on("doctor/sickDetail", CareRoutes::sickDetail);
		on("consultation/detail", CareRoutes::consultation);
		on("diagnosis/add", CareRoutes::diagnose);
		on("disease/selectDiseaseByName", b -> ok(named("diseases", str(b, "name"), -1, -1)));
		on("medicine/selectAll", b -> ok(named("medicines", str(b, "name"), num(b, "page"), num(b, "pageSize"))));
		on("message/getMessageByOrderId", CareRoutes::messages);
		on("message/save", CareRoutes::saveMessage);
		on("message/closeMessage", CareRoutes::closeMessage);
	}

	/** The patient's record for an order: its complaint, the patient's pictures with this doctor, the latest prescription. */
	static JsonObject sickDetail(JsonObject b) {
		JsonObject o = find("orders", "orderId", str(b, "orderId"));
		if (o == null) return fail("订单不存在");
		JsonObject p = find("patients", "patientId", str(o, "patientId"));
		List<JsonObject> visits = new ArrayList<>();
		for (JsonObject v : objects(state().getAsJsonArray("orders")))
			if (str(v, "patientId").equals(str(o, "patientId")) && str(v, "doctorId").equals(str(o, "doctorId"))) visits.add(v);
		visits.sort(Comparator.comparing(v -> str(v, "workDate")));
		JsonArray pics = new JsonArray();
		for (JsonObject v : visits)
			for (JsonElement u : array(v, "pics")) {
				JsonObject pic = new JsonObject();
				pic.addProperty("fileUrl", u.getAsString());
				pic.addProperty("fileCreateTime", str(v, "workDate") + "090000");
				pics.add(pic);
			}
		JsonObject d = new JsonObject();
		d.addProperty("patientName", str(p, "name"));
		d.addProperty("patientSex", str(p, "sex"));
		d.addProperty("morbidityDay", day(str(visits.get(0), "workDate")));
		d.addProperty("complaint", str(o, "complaint"));
		if (pics.size() > 0) d.add("list", pics); // a patient without pictures gets no list
		JsonArray rcps = new JsonArray();
		JsonObject dg = diagnosis(str(o, "orderId"));
		if (dg != null) {
			JsonObject rcp = new JsonObject();
			rcp.add("drugList", drugs(dg));
			rcps.add(rcp);
			d.addProperty("detail", str(dg, "detail"));
		}
		d.add("prescriptionList", rcps);
		return ok(d);
	}

	/** A consultation with the diagnosis given so far (none yet: empty lists). */
	static JsonObject consultation(JsonObject b) {
		JsonObject o = find("orders", "orderId", str(b, "orderId"));
		if (o == null) return fail("订单不存在");
		JsonObject dg = diagnosis(str(o, "orderId"));
		JsonObject d = new JsonObject();
		d.addProperty("complaint", str(o, "complaint"));
		d.addProperty("createTime", (day(str(o, "workDate")) + " " + str(o, "beginTime")).trim());
		d.add("urls", array(o, "pics"));
		d.add("diseaseNames", dg == null ? new JsonArray() : dg.getAsJsonArray("diseaseNames"));
		d.add("prescription", dg == null ? new JsonArray() : drugs(dg));
		d.addProperty("detail", dg == null ? "" : str(dg, "detail"));
		JsonObject r = ok(null);
		r.add("detail", d);
		return r;
	}

	/** Records a diagnosis (text or video consultation) and moves the order to the done list. */
	static JsonObject diagnose(JsonObject b) {
		JsonObject o = find("orders", "orderId", str(b, "order_id"));
		if (o == null) return fail("订单不存在");
		if (diagnosis(str(o, "orderId")) != null) return fail("该咨询已给出诊断");
		JsonArray names = new JsonArray(), ids = new JsonArray();
		for (String n : (str(b, "disease_name") + "," + str(b, "custom_disease_name")).split(","))
			if (!n.trim().isEmpty()) names.add(n.trim());
		for (String id : str(b, "disease_id").split(","))
			if (!id.trim().isEmpty()) ids.add(id.trim());
		if (names.size() == 0) return fail("诊断信息不能为空");
		JsonObject rx = b.has("prescriptionInfo") && b.get("prescriptionInfo").isJsonObject() ? b.getAsJsonObject("prescriptionInfo") : new JsonObject();
		JsonObject dg = new JsonObject();
		dg.addProperty("orderId", str(o, "orderId"));
		dg.addProperty("doctorId", str(o, "doctorId"));
		dg.addProperty("patientId", str(o, "patientId"));
		dg.add("diseaseIds", ids);
		dg.add("diseaseNames", names);
		dg.add("drugs", array(rx, "prescByDrugs"));
		dg.addProperty("detail", str(b, "detail"));
		dg.addProperty("time", now());
		state().getAsJsonArray("diagnoses").add(dg);
		o.addProperty("status", "2");
		return ok(null);
	}

	/** The catalog entries whose name holds the text; page/pageSize -1 (or absent) means all. */
	static JsonArray named(String list, String text, int page, int size) {
		JsonArray out = new JsonArray();
		int skip = size > 0 ? (Math.max(page, 1) - 1) * size : 0;
		for (JsonObject e : objects(state().getAsJsonArray(list)))
			if (str(e, "name").contains(text.trim()) && skip-- <= 0 && (size <= 0 || out.size() < size)) out.add(e);
		return out;
	}

	/** The order's messages, oldest first, each with its writer's photo; messageStatus "1" when closed. */
	static JsonObject messages(JsonObject b) {
		JsonObject o = find("orders", "orderId", str(b, "orderId"));
		if (o == null) return fail("订单不存在");
		JsonArray out = new JsonArray();
		for (JsonObject m : objects(state().getAsJsonArray("leaveMessages")))
			if (str(m, "orderId").equals(str(o, "orderId"))) {
				JsonObject r = new JsonObject();
				for (String k : new String[] { "create_time", "user_type", "content" })
					r.addProperty(k, str(m, k));
				r.addProperty("user_photo", "1".equals(str(m, "user_type"))
						? str(find("patients", "patientId", str(o, "patientId")), "photo")
						: str(ClinicServer.doctorBy("uid", str(o, "doctorId")), "photoPath"));
				out.add(r);
			}
		JsonObject r = ok(out);
		r.addProperty("messageStatus", closed(str(o, "orderId")) ? "1" : "0");
		return r;
	}

	static JsonObject saveMessage(JsonObject b) {
		JsonObject o = find("orders", "orderId", str(b, "order_id"));
		if (o == null) return fail("订单不存在");
		if (closed(str(o, "orderId"))) return fail("本次咨询已经完成");
		if (str(b, "content").trim().isEmpty()) return fail("留言不能为空");
		if ("2".equals(str(b, "user_type")) && !str(b, "user_id").equals(str(o, "doctorId"))) return fail("不是该订单的医生");
		JsonObject m = new JsonObject();
		m.addProperty("orderId", str(o, "orderId"));
		for (String k : new String[] { "user_type", "user_id", "content" })
			m.addProperty(k, str(b, k));
		m.addProperty("create_time", now());
		state().getAsJsonArray("leaveMessages").add(m);
		return ok(null);
	}

	static JsonObject closeMessage(JsonObject b) {
		JsonObject o = find("orders", "orderId", str(b, "orderId"));
		if (o == null) return fail("订单不存在");
		if (!closed(str(o, "orderId"))) state().getAsJsonArray("leaveMsgClosed").add(str(o, "orderId"));
		return ok(null);
	}

	static boolean closed(String orderId) {
		for (JsonElement e : state().getAsJsonArray("leaveMsgClosed"))
			if (e.getAsString().equals(orderId)) return true;
		return false;
	}

	static JsonObject diagnosis(String orderId) {
		for (JsonObject d : objects(state().getAsJsonArray("diagnoses")))
			if (str(d, "orderId").equals(orderId)) return d;
		return null;
	}

	/** A diagnosis' drugs as the app reads them: drugName, usaged. */
	static JsonArray drugs(JsonObject dg) {
		JsonArray out = new JsonArray();
		for (JsonObject g : objects(dg.getAsJsonArray("drugs"))) {
			JsonObject r = new JsonObject();
			r.addProperty("drugName", str(g, "drug_name"));
			r.addProperty("usaged", str(g, "usaged"));
			out.add(r);
		}
		return out;
	}

	static JsonArray array(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key).deepCopy() : new JsonArray();
	}

	static int num(JsonObject b, String key) {
		try {
			return Integer.parseInt(str(b, key));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** yyyyMMdd as yyyy-MM-dd. */
	static String day(String d) {
		return d.length() < 8 ? d : d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8);
	}

	static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
