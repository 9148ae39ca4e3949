// Stands in for the clinic backend's video consultations endpoints: the doctor's queue of waiting video patients, their video status.
package clinic;

import static clinic.ClinicServer.fail;
import static clinic.ClinicServer.ok;
import static clinic.ClinicServer.on;
import static clinic.ClinicServer.state;
import static clinic.HomeRoutes.find;
import static clinic.HomeRoutes.objects;
import static clinic.HomeRoutes.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * "videoQueue" [{id, orderId, voip_account, videoStatus}]: one booked video consultation each (orders and patients are
 * HomeRoutes'); videoStatus "0" waits, "1" held, "2" missed (patient never answered).
 */
class VideoRoutes {

	static void register() {
		on("video/getYuyuePatientList", VideoRoutes::queue);
		on("video/updateVstatus", VideoRoutes::update);
	}

	/** The doctor's waiting video patients, earliest booking first. */
	static JsonObject queue(JsonObject b) {
		if (ClinicServer.doctorBy("uid", str(b, "docid")) == null) return fail("医生不存在");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject y : objects(state().getAsJsonArray("videoQueue"))) {
			JsonObject o = find("orders", "orderId", str(y, "orderId"));
			if (o == null || !"0".equals(str(y, "videoStatus")) || !str(o, "doctorId").equals(str(b, "docid"))) continue;
			JsonObject p = find("patients", "patientId", str(o, "patientId"));
			JsonObject r = new JsonObject();
			r.addProperty("id", str(y, "id"));
			r.addProperty("voip_account", str(y, "voip_account"));
			r.addProperty("order_id", str(o, "orderId"));
			r.addProperty("patient_id", str(o, "patientId"));
			r.addProperty("photo_path", str(p, "photo"));
			r.addProperty("name", str(p, "name"));
			r.addProperty("sex", Integer.parseInt(str(p, "sex")));
			r.addProperty("complaint", str(o, "complaint"));
			r.addProperty("begin_time", str(o, "beginTime").replace(":", "") + "00");
			r.addProperty("end_time", str(o, "endTime").replace(":", "") + "00");
			rows.add(r);
		}
		rows.sort(Comparator.comparing((JsonObject r) -> str(find("orders", "orderId", str(r, "order_id")), "workDate") + str(r, "begin_time")));
		JsonArray list = new JsonArray();
		rows.forEach(list::add);
		JsonObject r = ok(null);
		r.addProperty("status", 1);
		r.add("patientQueue", list);
		return r;
	}

	/** Records how the call went (1 held, 2 missed) and answers with the queue that is left. */
	static JsonObject update(JsonObject b) {
		JsonObject y = find("videoQueue", "id", str(b, "id"));
		JsonObject o = y == null ? null : find("orders", "orderId", str(y, "orderId"));
		if (o == null || !str(o, "doctorId").equals(str(b, "docid"))) return fail("预约不存在");
		if (!"1".equals(str(b, "videoStatus")) && !"2".equals(str(b, "videoStatus"))) return fail("视频状态错误");
		y.addProperty("videoStatus", str(b, "videoStatus"));
		return queue(b);
	}
}
