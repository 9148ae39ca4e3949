/*
 * Robolectric tests walk the wallet screens using helpers inherited from AppTestBase and the
 * clinic.ClinicServer calls: the wallet summary, the paged cash detail list, withdrawal with its
 * input checks, and binding, viewing and replacing a bank card. Each test starts an activity,
 * fills in fields and clicks views. It then waits for a text, a field error, a toast or a dialog,
 * and checks navigation through the intent the activity started next.
 */
package com.raldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.raldenex.R;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.view.BindingCardActivity;
import com.raldenex.view.CashDetailActivity;
import com.raldenex.view.CheckCardActivity;
import com.raldenex.view.GainCashActivity;
import com.raldenex.view.MyWalletActivity;
import com.raldenex.view.SimpleH5Activity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonArray;

import clinic.ClinicServer;

public class WalletTest extends AppTestBase {

	/**
	 * Waits on the card line, so callers can expect either a bound card, shown as the bank name
	 * plus the last four card digits, or the unbound message.
	 */
	private static GainCashActivity gainCash(String card) {
		GainCashActivity a = start(GainCashActivity.class);
		waitFor(() -> text(a, R.id.gaincash_card).equals(card));
		return a;
	}

	private static MyWalletActivity wallet(String balance) {
		MyWalletActivity a = start(MyWalletActivity.class);
		waitFor(() -> {
			// Each check advances the Robolectric main looper by 500 ms, so posted and delayed
			// main-thread work runs before the balance is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return text(a, R.id.mywallet_rest).equals(balance);
		});
		return a;
	}

	@Test
	public void walletShowsSumsAndOpensDetailAndWithdraw() {
		loggedIn();
		MyWalletActivity a = wallet("850.00");
		// The total of 1050.00 equals pictures at 270.00 plus video at 780.00.
		assertEquals("1050.00", text(a, R.id.mywallet_gain));
		assertEquals("270.00", text(a, R.id.mywallet_pic));
		assertEquals("780.00", text(a, R.id.mywallet_video));
		click(a, R.id.titlebar_finish);
		assertEquals(CashDetailActivity.class.getName(), next(a));
		click(a, R.id.mywallet_gaincash);
		assertEquals(GainCashActivity.class.getName(), next(a));
	}

	@Test
	public void detailPagesTenAtATimeAndShowsEachDateOnce() {
		loggedIn();
		CashDetailActivity a = start(CashDetailActivity.class);
		ListView lv = a.findViewById(R.id.cashdetail_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 10);
		View first = lv.getAdapter().getView(0, null, lv), second = lv.getAdapter().getView(1, null, lv);
		assertEquals("2025-12-01", ((TextView) first.findViewById(R.id.cash_item_date)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.cash_item_date).getVisibility());
		// The second row has the same date as the first, so its date is INVISIBLE rather than
		// GONE, and each date shows only once.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.cash_item_date).getVisibility());
		lv.setSelection(lv.getAdapter().getCount() - 1);
		// Selecting the last row is expected to load the next page. A count of 14 means that page
		// brought 4 rows, fewer than 10, so selecting row 13 then gives the no-more-data toast.
		waitFor(() -> lv.getAdapter().getCount() == 14);
		lv.setSelection(13);
		waitForToast("暂无更多数据");
	}

	@Test
	public void withdrawChecksThenLowersTheBalance() {
		loggedIn();
		GainCashActivity a = gainCash("中国建设银行(5678)");
		assertEquals("单次最多提现500", ((EditText) a.findViewById(R.id.gaincash_num)).getHint().toString());
		click(a, R.id.gaincash_sub);
		assertEquals("请输入提现金额", error(a, R.id.gaincash_num));
		set(a, R.id.gaincash_num, "600");
		click(a, R.id.gaincash_sub);
		// The checks run amount first, then password, then the 500 limit, so 600 without a
		// password reports the missing password first.
		assertEquals("请输入提现密码", error(a, R.id.gaincash_psw));
		set(a, R.id.gaincash_psw, "888888");
		click(a, R.id.gaincash_sub);
		assertEquals("单次提现最多500", error(a, R.id.gaincash_num));
		set(a, R.id.gaincash_num, "100");
		set(a, R.id.gaincash_psw, "123456");
		click(a, R.id.gaincash_sub);
		// A wrong password passes the field checks and fails with a toast, not a field error.
		waitForToast("提现失败提现密码错误");
		set(a, R.id.gaincash_psw, "888888");
		click(a, R.id.gaincash_sub);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您的100元提现申请已成功提交，请耐心等待后台审核",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(ClinicServer.secure("pay/withdrawals"));
		// 850.00 minus the 100 withdrawn gives 750.00, while the total earned stays at 1050.00.
		MyWalletActivity w = wallet("750.00");
		assertEquals("1050.00", text(w, R.id.mywallet_gain));
		click(a, R.id.gaincash_rule);
		Intent rule = shadowOf(a).getNextStartedActivity();
		assertEquals(SimpleH5Activity.class.getName(), rule.getComponent().getClassName());
		SimpleH5Activity h5 = start(SimpleH5Activity.class, rule);
		assertEquals("http://api.service.example/YCYL/html/withdrawal.html",
				shadowOf((WebView) h5.findViewById(R.id.sim_wb)).getLastLoadedUrl());
	}

	@Test
	public void withoutCardWithdrawAsksToBindThenBindingShowsTheCard() {
		// Writes the doctoruid of 13800000002 into preferences directly instead of calling
		// loggedIn().
		SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "doctoruid", ClinicServer.uidOf("13800000002"));
		// Forces an empty card list. After reset the same unbound message is still expected, so
		// this account shows no card either way.
		ClinicServer.on("doctor/getBankCard", b -> ClinicServer.ok(new JsonArray()));
		gainCash("您还未绑定银行卡，请先绑定银行卡");
		ClinicServer.reset();
		GainCashActivity g = gainCash("您还未绑定银行卡，请先绑定银行卡");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		click(g, R.id.gaincash_sub);
		waitForToast("请先去绑定银行卡");
		click(g, R.id.titlebar_finish);
		// Without a card, titlebar_finish opens card binding; the card-view test reuses the intent
		// this button sends when a card is bound.
		assertEquals(BindingCardActivity.class.getName(), next(g));
		BindingCardActivity b = start(BindingCardActivity.class);
		click(b, R.id.bindcard_sub);
		waitForToast("请选择对应开户行");
		pickBank(b, 0, "中国工商银行(ICBC)");
		click(b, R.id.bindcard_sub);
		assertEquals("请填写储蓄卡号", error(b, R.id.bindcard_number));
		set(b, R.id.bindcard_number, "6222000011112222333");
		click(b, R.id.bindcard_sub);
		assertEquals("请填写开户人姓名", error(b, R.id.bindcard_name));
		set(b, R.id.bindcard_name, "陈静");
		click(b, R.id.bindcard_sub);
		assertEquals("请填写身份证号", error(b, R.id.bindcard_pnum));
		set(b, R.id.bindcard_pnum, "110101198502023456");
		set(b, R.id.bindcard_psw, "1234");
		click(b, R.id.bindcard_sub);
		// After the bank, card number, name and ID number checks, the password must have 6 digits,
		// so 1234 is rejected.
		assertEquals("请输入6位提现密码", error(b, R.id.bindcard_psw));
		set(b, R.id.bindcard_psw, "246810");
		click(b, R.id.bindcard_sub);
		waitForToast("绑定成功");
		assertTrue(ClinicServer.secure("doctor/bindBankCard"));
		assertTrue(b.isFinishing());
		// 6222000011112222333 shows as 中国工商银行(2333): the bank at index 0 plus the card's last four
		// digits.
		gainCash("中国工商银行(2333)");
	}

	private static void pickBank(BindingCardActivity b, int which, String shown) {
		// Keeps the current dialog so the wait ends only when a new one opens; otherwise an
		// earlier dialog, such as the unbound-card one, would satisfy it at once.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(b, R.id.bindcard_bank);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		assertEquals(shown, text(b, R.id.bindcard_bank));
	}

	@Test
	public void checkCardShowsTheCardAndReplacesIt() {
		loggedIn();
		GainCashActivity g = gainCash("中国建设银行(5678)");
		click(g, R.id.titlebar_finish);
		Intent check = shadowOf(g).getNextStartedActivity();
		CheckCardActivity c = start(CheckCardActivity.class, check);
		assertEquals("中国建设银行", text(c, R.id.ckcard_bank));
		assertEquals("6222020200112345678", text(c, R.id.ckcard_bankid));
		assertEquals("王明", text(c, R.id.ckcard_name));
		assertEquals("110101198001011234", text(c, R.id.ckcard_pernum));
		click(c, R.id.titlebar_finish);
		Intent replace = shadowOf(c).getNextStartedActivity();
		// The replace intent names the card being replaced.
		assertEquals("card-10001-1", replace.getStringExtra("old_card_id"));
		BindingCardActivity b = start(BindingCardActivity.class, replace);
		pickBank(b, 4, "招商银行(CMB)");
		set(b, R.id.bindcard_number, "6225880012349876");
		set(b, R.id.bindcard_name, "王明");
		set(b, R.id.bindcard_pnum, "110101198001011234");
		set(b, R.id.bindcard_psw, "135790");
		click(b, R.id.bindcard_sub);
		waitForToast("绑定成功");
		// Index 4 and 6225880012349876 give 招商银行(9876).
		gainCash("招商银行(9876)");
	}
}
