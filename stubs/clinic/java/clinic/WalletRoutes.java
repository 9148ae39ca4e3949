// Stands in for the clinic backend's wallet endpoints: balance, transactions, withdrawals and the bank card.
package clinic;

import static clinic.ClinicServer.fail;
import static clinic.ClinicServer.ok;
import static clinic.ClinicServer.on;
import static clinic.ClinicServer.state;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class WalletRoutes {

	static void register() {
		on("doctor/mywallet", WalletRoutes::wallet);
		on("doctor/myWalletDetail", WalletRoutes::detail);
		on("doctor/getBankCard", WalletRoutes::card);
		on("pay/withdrawals", WalletRoutes::withdraw);
		on("pay/getAllBanks", b -> ok(state().getAsJsonArray("walletBanks")));
		on("doctor/bindBankCard", WalletRoutes::bind);
	}

	/** The wallet of that doctor: {maxQuota, cardSeq, card (or null), trades [{tradeDate, tradeTime, type tw|sp|withdraw, amount}]}. */
	private static JsonObject walletOf(JsonObject body, String key) {
		String uid = str(body, key);
		JsonObject all = state().getAsJsonObject("wallets");
		if (!all.has(uid) && ClinicServer.doctorBy("uid", uid) != null) {
			JsonObject w = new JsonObject();
			w.addProperty("maxQuota", 5000);
			w.addProperty("cardSeq", 0);
			w.add("card", JsonNull.INSTANCE);
			w.add("trades", new JsonArray());
			all.add(uid, w);
		}
		return all.has(uid) ? all.getAsJsonObject(uid) : null;
	}

	private static double sum(JsonObject w, String type) {
		double s = 0;
		for (JsonElement e : w.getAsJsonArray("trades")) {
			JsonObject t = e.getAsJsonObject();
			if (type.equals(t.get("type").getAsString())) s += t.get("amount").getAsDouble();
		}
		return s;
	}

	private static double balance(JsonObject w) {
		return sum(w, "tw") + sum(w, "sp") - sum(w, "withdraw");
	}

	private static String money(double d) {
		return String.format("%.2f", d);
	}

	static Object wallet(JsonObject b) {
		JsonObject w = walletOf(b, "doctorId");
		if (w == null) return fail("用户不存在");
		JsonObject info = new JsonObject();
		info.addProperty("walletStatus", "1");
		info.addProperty("totleMoney", money(balance(w)));
		info.addProperty("incomeTotleMoney", money(sum(w, "tw") + sum(w, "sp")));
		info.addProperty("twMoney", money(sum(w, "tw")));
		info.addProperty("spMoney", money(sum(w, "sp")));
		info.addProperty("currency", "CNY");
		JsonArray data = new JsonArray();
		data.add(info);
		return ok(data);
	}

	static Object detail(JsonObject b) {
		JsonObject w = walletOf(b, "doctorId");
		if (w == null) return fail("用户不存在");
		String from = str(b, "startDate"), to = str(b, "endDate");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : w.getAsJsonArray("trades")) {
			JsonObject t = e.getAsJsonObject();
			String date = t.get("tradeDate").getAsString();
			if ((from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0)) rows.add(t);
		}
		rows.sort((x, y) -> (y.get("tradeDate").getAsString() + y.get("tradeTime").getAsString())
				.compareTo(x.get("tradeDate").getAsString() + x.get("tradeTime").getAsString()));
		int size = Integer.parseInt(str(b, "pageSize")), page = Integer.parseInt(str(b, "page"));
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) {
			JsonObject t = rows.get(i), item = new JsonObject();
			String type = t.get("type").getAsString(), amount = money(t.get("amount").getAsDouble());
			item.addProperty("tradeDate", t.get("tradeDate").getAsString());
			item.addProperty("tradeTime", t.get("tradeTime").getAsString());
			item.addProperty("tradeContent", "withdraw".equals(type) ? "提现 -" + amount + "元"
					: ("tw".equals(type) ? "图文咨询收入 +" : "视频咨询收入 +") + amount + "元");
			data.add(item);
		}
		return ok(data);
	}

	static Object card(JsonObject b) {
		JsonObject w = walletOf(b, "user_id");
		if (w == null) return fail("用户不存在");
		JsonArray data = new JsonArray();
		if (w.get("card").isJsonNull()) {
			data.add(JsonNull.INSTANCE);
			return ok(data);
		}
		JsonObject c = w.getAsJsonObject("card"), info = new JsonObject();
		info.addProperty("id", c.get("id").getAsString());
		info.addProperty("bank_name", bank(c.get("bank_id").getAsString()).get("bank_name").getAsString());
		for (String k : new String[] { "card_no", "holder_name", "identity_no" }) info.add(k, c.get(k));
		info.addProperty("max_quota", w.get("maxQuota").getAsInt());
		data.add(info);
		return ok(data);
	}

	static Object withdraw(JsonObject b) {
		JsonObject w = walletOf(b, "user_id");
		if (w == null) return fail("用户不存在");
		if (w.get("card").isJsonNull()) return fail("请先绑定银行卡");
		if (!w.getAsJsonObject("card").get("extract_password").getAsString().equalsIgnoreCase(str(b, "extract_password")))
			return fail("提现密码错误");
		double amount;
		try {
			amount = Double.parseDouble(str(b, "amount"));
		} catch (NumberFormatException e) {
			return fail("提现金额有误");
		}
		if (amount <= 0 || amount > w.get("maxQuota").getAsInt()) return fail("单次提现最多" + w.get("maxQuota").getAsInt());
		if (amount > balance(w) + 1e-9) return fail("余额不足");
		Date now = new Date();
		JsonObject t = new JsonObject();
		t.addProperty("tradeDate", new SimpleDateFormat("yyyy-MM-dd").format(now));
		t.addProperty("tradeTime", new SimpleDateFormat("HH:mm").format(now));
		t.addProperty("type", "withdraw");
		t.addProperty("amount", amount);
		w.getAsJsonArray("trades").add(t);
		return ok(null);
	}

	static Object bind(JsonObject b) {
		JsonObject w = walletOf(b, "user_id");
		if (w == null) return fail("用户不存在");
		if (bank(str(b, "bank_id")) == null) return fail("请选择开户行");
		String card = str(b, "card_no"), old = str(b, "old_card_id");
		if (!card.matches("\\d{12,19}")) return fail("银行卡号有误");
		if (str(b, "holder_name").isEmpty() || !str(b, "identity_no").matches("\\d{17}[\\dXx]")) return fail("身份信息有误");
		boolean bound = !w.get("card").isJsonNull();
		if (bound && !w.getAsJsonObject("card").get("id").getAsString().equals(old)) return fail("已绑定银行卡，请更换原卡");
		if (!bound && !old.isEmpty()) return fail("原银行卡不存在");
		int seq = w.get("cardSeq").getAsInt() + 1;
		JsonObject c = new JsonObject();
		c.addProperty("id", "card-" + str(b, "user_id") + "-" + seq);
		for (String k : new String[] { "bank_id", "card_no", "holder_name", "identity_no", "extract_password" })
			c.addProperty(k, str(b, k));
		w.addProperty("cardSeq", seq);
		w.add("card", c);
		return ok(null);
	}

	private static JsonObject bank(String id) {
		for (JsonElement e : state().getAsJsonArray("walletBanks"))
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		return null;
	}

	private static String str(JsonObject b, String key) {
		JsonElement e = b.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
