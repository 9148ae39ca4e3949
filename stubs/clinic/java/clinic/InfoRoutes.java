// Stands in for the clinic backend's notices, news, cases, customer service, feedback and reviews endpoints.
package clinic;

import static clinic.ClinicServer.doctorBy;
import static clinic.ClinicServer.fail;
import static clinic.ClinicServer.ok;
import static clinic.ClinicServer.on;
import static clinic.ClinicServer.state;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

class InfoRoutes {

	static void register() {
		on("notice/list", InfoRoutes::notices);
		on("notice/updatestatus", InfoRoutes::markRead);
		on("article/list", InfoRoutes::news);
		on("medicineCase/list", b -> ok(page(rows("cases", c -> true), b)));
		on("cs/syslist", b -> list("keylist", rows("csTopics", t -> str(t, "type").equals(str(b, "type")))));
		on("cs/message", InfoRoutes::message);
		on("cs/myQuestions", InfoRoutes::questions);
		on("feedBack/userAdvise", InfoRoutes::advise);
		on("reviews/queryReviewsByDocId", InfoRoutes::reviews);
	}

	/** The notices of the doctor (his own, or the system's for all) of that tab, newest first, with his read mark. */
	static Object notices(JsonObject b) {
		String uid = str(b, "uid"), type = str(b, "msgtype");
		if (doctorBy("uid", uid) == null) return fail("用户不存在");
		List<JsonObject> rows = rows("notices", n -> str(n, "msgtype").equals(type)
				&& (str(n, "uid").isEmpty() || str(n, "uid").equals(uid)));
		rows.sort((x, y) -> str(y, "create_time").compareTo(str(x, "create_time")));
		JsonArray out = new JsonArray();
		for (JsonElement e : page(rows, b)) {
			JsonObject n = e.getAsJsonObject().deepCopy();
			n.addProperty("readstatus", n.remove("readBy").getAsJsonArray().contains(new JsonPrimitive(uid)) ? "1" : "0");
			n.remove("uid");
			out.add(n);
		}
		return list("list", out);
	}

	static Object markRead(JsonObject b) {
		String uid = str(b, "user_id");
		if (doctorBy("uid", uid) == null) return fail("用户不存在");
		List<JsonObject> found = rows("notices", n -> str(n, "id").equals(str(b, "mid"))
				&& (str(n, "uid").isEmpty() || str(n, "uid").equals(uid)));
		if (found.isEmpty()) return fail("消息不存在");
		JsonArray readBy = found.get(0).getAsJsonArray("readBy");
		if ("1".equals(str(b, "dostatus")) && !readBy.contains(new JsonPrimitive(uid))) readBy.add(uid);
		return ok(null);
	}

	static Object news(JsonObject b) {
		List<JsonObject> rows = rows("news", n -> str(n, "type").equals(str(b, "type"))
				&& str(n, "title").contains(str(b, "keyword")));
		JsonArray out = new JsonArray();
		for (JsonElement e : page(rows, b)) {
			JsonObject n = e.getAsJsonObject().deepCopy();
			n.addProperty("articleUrl", ClinicServer.url("/YCYL/html/news.html?id=" + str(n, "id")));
			out.add(n);
		}
		return list("keylist", out);
	}

	static Object message(JsonObject b) {
		String content = str(b, "content");
		if (doctorBy("uid", str(b, "userId")) == null) return fail("用户不存在");
		if (topic(str(b, "questionId")) == null) return fail("问题不存在");
		if (content.trim().isEmpty() || content.length() > 500) return fail("留言内容有误");
		JsonObject q = new JsonObject();
		for (String k : new String[] { "userId", "type", "questionId", "content" }) q.addProperty(k, str(b, k));
		q.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		state().getAsJsonArray("csQuestions").add(q);
		return ok(null);
	}

	/** The messages that user left, newest first, each with its topic as the question. */
	static Object questions(JsonObject b) {
		List<JsonObject> rows = rows("csQuestions", q -> str(q, "userId").equals(str(b, "userId"))
				&& str(q, "type").equals(str(b, "type")));
		JsonArray out = new JsonArray();
		for (int i = rows.size() - 1; i >= 0; i--) {
			JsonObject q = rows.get(i), t = topic(str(q, "questionId")), o = new JsonObject();
			o.addProperty("question", t == null ? "" : str(t, "content"));
			o.addProperty("createTime", str(q, "createTime"));
			o.addProperty("content", str(q, "content"));
			out.add(o);
		}
		return ok(out);
	}

	static Object advise(JsonObject b) {
		if (doctorBy("uid", str(b, "create_user")) == null) return fail("用户不存在");
		if (str(b, "content").isEmpty() || str(b, "expected_function").isEmpty()) return fail("请输入意见或者期望功能");
		state().getAsJsonArray("feedbacks").add(b);
		return ok(null);
	}

	/** The reviews of that doctor whose levels are in the given lists ("" for any), newest first. */
	static Object reviews(JsonObject b) {
		List<String> tec = levels(str(b, "technical_level")), ser = levels(str(b, "service_level"));
		List<JsonObject> rows = rows("reviews", r -> str(r, "doc_id").equals(str(b, "doc_id"))
				&& (tec == null || tec.contains(str(r, "technical_level")))
				&& (ser == null || ser.contains(str(r, "service_level"))));
		rows.sort((x, y) -> str(y, "createTime").compareTo(str(x, "createTime")));
		return ok(page(rows, b));
	}

	private static List<String> levels(String s) {
		return s.isEmpty() ? null : Arrays.asList(s.split(","));
	}

	private static JsonObject topic(String id) {
		for (JsonObject g : rows("csTopics", t -> true))
			for (JsonElement e : g.getAsJsonArray("data"))
				if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	private static List<JsonObject> rows(String key, Predicate<JsonObject> keep) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : state().getAsJsonArray(key))
			if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
		return out;
	}

	/** The rows of the requested page (page from 1, pageSize; -1 or absent for all). */
	private static JsonArray page(List<JsonObject> rows, JsonObject b) {
		int size = b.has("pageSize") ? b.get("pageSize").getAsInt() : -1, page = b.has("page") ? b.get("page").getAsInt() : 1;
		JsonArray out = new JsonArray();
		for (int i = size > 0 ? (page - 1) * size : 0; i >= 0 && i < rows.size() && (size <= 0 || i < page * size); i++)
			out.add(rows.get(i));
		return out;
	}

	private static JsonObject list(String key, Object rows) {
		JsonObject o = ok(null);
		o.add(key, rows instanceof JsonArray ? (JsonArray) rows : ClinicServer.GSON.toJsonTree(rows));
		return o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
