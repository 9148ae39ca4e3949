// Stands in for the clinic backend's video schedule endpoints: schedule days, their slots and the patients' bookings.
package clinic;

import static clinic.ClinicServer.fail;
import static clinic.ClinicServer.ok;
import static clinic.ClinicServer.on;
import static clinic.ClinicServer.state;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ScheduleRoutes {

	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

	/** State key "schedule": {seq, days [{id, doctorId, workDate yyyyMMdd, slots [{id, beginTime, endTime HHmmss, appointmentNum, bookings [..]}]}]}. */
	static void register() {
		JsonObject s = state().getAsJsonObject("schedule");
		// The seed dates its days by "offset" (days from today) and names the doctor by "mobile".
		for (JsonElement e : s.getAsJsonArray("days")) {
			JsonObject d = e.getAsJsonObject();
			if (d.has("offset")) d.addProperty("workDate", LocalDate.now().plusDays(d.remove("offset").getAsInt()).format(DAY));
			if (d.has("mobile")) d.addProperty("doctorId", ClinicServer.uidOf(d.remove("mobile").getAsString()));
		}
		on("reservation/reservationDoctorDateInfo", ScheduleRoutes::month);
		on("reservation/doctorReservationTimePlan", ScheduleRoutes::dayPlan);
		on("reservation/doctorTimeInfoByTimes", ScheduleRoutes::week);
		on("schedule/removeSchedule", ScheduleRoutes::remove);
		on("schedule/addSchedule", ScheduleRoutes::add);
		on("docYuyue/getDocYuyueList", ScheduleRoutes::bookings);
	}

	private static String str(JsonObject b, String key) {
		return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString().trim() : "";
	}

	private static boolean known(String uid) {
		return !uid.isEmpty() && ClinicServer.doctorBy("uid", uid) != null;
	}

	/** The doctor's days whose date lies in [from, to] (yyyyMMdd), by date. */
	private static List<JsonObject> days(String uid, String from, String to) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : state().getAsJsonObject("schedule").getAsJsonArray("days")) {
			JsonObject d = e.getAsJsonObject();
			String w = d.get("workDate").getAsString();
			if (uid.equals(str(d, "doctorId")) && w.compareTo(from) >= 0 && w.compareTo(to) <= 0) l.add(d);
		}
		l.sort(Comparator.comparing(d -> d.get("workDate").getAsString()));
		return l;
	}

	private static List<JsonObject> slots(JsonObject day) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : day.getAsJsonArray("slots")) l.add(e.getAsJsonObject());
		l.sort(Comparator.comparing(t -> t.get("beginTime").getAsString()));
		return l;
	}

	private static int booked(JsonObject slot) {
		return slot.getAsJsonArray("bookings").size();
	}

	private static boolean full(JsonObject slot) {
		return booked(slot) >= slot.get("appointmentNum").getAsInt();
	}

	private static boolean past(JsonObject day) {
		return day.get("workDate").getAsString().compareTo(LocalDate.now().format(DAY)) < 0;
	}

	/** "HHmmss" as "HH:mm". */
	private static String hm(String t) {
		return t.substring(0, 2) + ":" + t.substring(2, 4);
	}

	/** Day or slot state: "2" over, "1" every place taken, "0" places left. */
	private static String status(JsonObject day, List<JsonObject> slots) {
		if (past(day)) return "2";
		for (JsonObject t : slots) if (!full(t)) return "0";
		return "1";
	}

	static Object month(JsonObject b) {
		String uid = str(b, "doctorId"), date = str(b, "date");
		if (!known(uid)) return fail("医生不存在");
		if (!date.matches("\\d{8}")) return fail("日期格式错误");
		JsonArray data = new JsonArray();
		for (JsonObject d : days(uid, date.substring(0, 6) + "01", date.substring(0, 6) + "31")) {
			List<JsonObject> slots = slots(d);
			int n = 0;
			for (JsonObject t : slots) n += booked(t);
			String st = status(d, slots);
			JsonObject o = new JsonObject();
			o.addProperty("id", str(d, "id"));
			o.addProperty("workDate", str(d, "workDate"));
			o.addProperty("doctorId", uid);
			o.addProperty("isFull", "1".equals(st) ? "1" : "0");
			o.addProperty("isFree", "0".equals(st) ? "1" : "0");
			o.addProperty("hasYuyue", n > 0 ? "1" : "0");
			o.addProperty("needVideo", n > 0 && !past(d) ? "1" : "0");
			data.add(o);
		}
		return ok(data);
	}

	static Object dayPlan(JsonObject b) {
		String uid = str(b, "doctorId"), date = str(b, "doctorFreeDate");
		if (!known(uid)) return fail("医生不存在");
		JsonArray data = new JsonArray();
		for (JsonObject d : days(uid, date, date))
			for (JsonObject t : slots(d)) {
				JsonObject o = new JsonObject();
				o.addProperty("id", str(t, "id"));
				o.addProperty("dayWorkId", str(d, "id"));
				o.addProperty("beginTime", hm(str(t, "beginTime")));
				o.addProperty("endTime", hm(str(t, "endTime")));
				o.addProperty("status", past(d) ? "2" : full(t) ? "1" : "0");
				o.addProperty("appointmentNum", t.get("appointmentNum").getAsInt());
				o.add("appointedPeople", t.getAsJsonArray("bookings"));
				data.add(o);
			}
		return ok(data);
	}

	static Object week(JsonObject b) {
		String uid = str(b, "doctorId");
		if (!known(uid)) return fail("医生不存在");
		JsonArray data = new JsonArray();
		for (JsonObject d : days(uid, str(b, "beginDate"), str(b, "endDate"))) {
			List<JsonObject> slots = slots(d);
			JsonArray times = new JsonArray();
			for (JsonObject t : slots) {
				JsonObject o = new JsonObject();
				o.addProperty("id", str(t, "id"));
				o.addProperty("beginTime", hm(str(t, "beginTime")));
				o.addProperty("endTime", hm(str(t, "endTime")));
				o.addProperty("appointednum", booked(t));
				o.addProperty("appointmentNum", t.get("appointmentNum").getAsInt());
				times.add(o);
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", str(d, "id"));
			o.addProperty("workDate", str(d, "workDate"));
			o.addProperty("status", status(d, slots));
			o.add("times", times);
			data.add(o);
		}
		return ok(data);
	}

	static Object remove(JsonObject b) {
		String uid = str(b, "doctorId"), dayId = str(b, "docDayWorkId"), slotId = str(b, "docTimeWorkId");
		JsonArray all = state().getAsJsonObject("schedule").getAsJsonArray("days");
		for (JsonElement e : all) {
			JsonObject d = e.getAsJsonObject();
			if (!dayId.equals(str(d, "id")) || !uid.equals(str(d, "doctorId"))) continue;
			JsonArray slots = d.getAsJsonArray("slots");
			for (JsonElement t : slots) {
				if (!slotId.equals(str(t.getAsJsonObject(), "id"))) continue;
				if (booked(t.getAsJsonObject()) > 0) return fail("该时段已有病人预约，不能删除");
				slots.remove(t);
				if (slots.size() == 0) all.remove(d);
				return ok(null);
			}
		}
		return fail("该排班不存在");
	}

	static Object add(JsonObject b) {
		String uid = str(b, "doctorId"), date = str(b, "workDate"), bt = str(b, "beginTime"), et = str(b, "endTime");
		String f = str(b, "frequency");
		if (!known(uid)) return fail("医生不存在");
		if (!date.matches("\\d{8}") || !bt.matches("\\d{6}") || !et.matches("\\d{6}") || !f.matches("[012]"))
			return fail("参数错误");
		int num;
		try {
			num = Integer.parseInt(str(b, "appointmentNum"));
		} catch (NumberFormatException ex) {
			num = 0;
		}
		if (num < 1 || num > 100) return fail("预约人数须在1到100之间");
		if (bt.compareTo(et) >= 0) return fail("开始时间须早于结束时间");
		LocalDate first = LocalDate.parse(date, DAY);
		if (first.isBefore(LocalDate.now())) return fail("不能安排已过去的日期");
		// Repeated daily or weekly up to the end of that month.
		List<String> dates = new ArrayList<>();
		for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays("2".equals(f) ? 7 : 1)) {
			dates.add(d.format(DAY));
			if ("0".equals(f)) break;
		}
		for (String w : dates)
			for (JsonObject d : days(uid, w, w))
				for (JsonObject t : slots(d))
					if (bt.compareTo(str(t, "endTime")) < 0 && et.compareTo(str(t, "beginTime")) > 0)
						return fail(w.substring(4, 6) + "月" + w.substring(6) + "日该时段已有排班");
		JsonObject s = state().getAsJsonObject("schedule");
		for (String w : dates) {
			List<JsonObject> found = days(uid, w, w);
			JsonObject d = found.isEmpty() ? null : found.get(0);
			if (d == null) {
				d = new JsonObject();
				d.addProperty("id", "sd" + next(s));
				d.addProperty("doctorId", uid);
				d.addProperty("workDate", w);
				d.add("slots", new JsonArray());
				s.getAsJsonArray("days").add(d);
			}
			JsonObject t = new JsonObject();
			t.addProperty("id", "st" + next(s));
			t.addProperty("beginTime", bt);
			t.addProperty("endTime", et);
			t.addProperty("appointmentNum", num);
			t.add("bookings", new JsonArray());
			d.getAsJsonArray("slots").add(t);
		}
		return ok(null);
	}

	private static int next(JsonObject s) {
		int n = s.get("seq").getAsInt() + 1;
		s.addProperty("seq", n);
		return n;
	}

	/** The doctor's booked patients, all or those of one day (keyWords yyyyMMdd) or with that name. */
	static Object bookings(JsonObject b) {
		String uid = str(b, "uid"), kw = str(b, "keyWords");
		if (!known(uid)) return fail("用户不存在");
		JsonArray data = new JsonArray();
		for (JsonObject d : days(uid, "", "99999999")) {
			String w = str(d, "workDate");
			for (JsonObject t : slots(d))
				for (JsonElement e : t.getAsJsonArray("bookings")) {
					JsonObject p = e.getAsJsonObject();
					if (!kw.isEmpty() && !kw.equals(w) && !str(p, "patientName").contains(kw)) continue;
					JsonObject o = p.deepCopy();
					o.addProperty("workDate", w.substring(0, 4) + "-" + w.substring(4, 6) + "-" + w.substring(6));
					o.addProperty("beginTime", hm(str(t, "beginTime")));
					o.addProperty("endTime", hm(str(t, "endTime")));
					data.add(o);
				}
		}
		return ok(data);
	}
}
