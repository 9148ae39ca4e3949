/*
 * Implements a withdrawal screen for the user id stored in shared preferences under "doctoruid".
 * Each onStart fetches the bound bank card and keeps the first one in info. That field drives the
 * title-bar icon, the card label, the amount hint and whether submission may proceed. The
 * title-bar check button opens BindingCardActivity when info is null, or CheckCardActivity with
 * the card details as extras. Submitting checks the amount against the card's max quota, hashes
 * the password with MD5 and posts the withdrawal, showing a confirmation dialog on status "1". The
 * rule link opens a web page in SimpleH5Activity.
 */
package com.raldenex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.BankCardReMsg;
import com.raldenex.bean.BankCardReMsg.BankcardPerInfo;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MD5Encoder;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 申请提现界面
 */
public class GainCashActivity extends BaseOffActivity implements OnClickListener {
	private String TAG = "GainCashActivity";
	private TextView tb_title;
	private ImageButton tb_back;
	private ImageButton tb_check;
	private String docuid;
	private TextView gaincash_card;
	private EditText gaincash_num;
	private EditText gaincash_psw;
	private Button gaincash_sub;
	private TextView gaincash_rule;
	/**
	 * Holds the first bank card from the last successful fetch, or null before any reply or when
	 * none is bound. onClick and subData both branch on it.
	 */
	private BankcardPerInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw);
		initView();
	}

	private void initView() {
		// Read once in initView and reused as user_id in both the card fetch and the withdrawal
		// request.
		docuid = SharedPreferencesUtils.getString(this, "doctoruid");
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		tb_check = (ImageButton) findViewById(R.id.titlebar_finish);

		gaincash_card = (TextView) findViewById(R.id.gaincash_card);
		gaincash_num = (EditText) findViewById(R.id.gaincash_num);
		gaincash_psw = (EditText) findViewById(R.id.gaincash_psw);
		gaincash_sub = (Button) findViewById(R.id.gaincash_sub);
		gaincash_rule = (TextView) findViewById(R.id.gaincash_rule);
		tb_back.setVisibility(View.VISIBLE);
		tb_title.setText("提现");
		tb_check.setVisibility(View.VISIBLE);
		tb_back.setOnClickListener(this);
		tb_check.setOnClickListener(this);
		gaincash_sub.setOnClickListener(this);
		gaincash_rule.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetching in onStart rather than onCreate runs the lookup again each time the screen
		// becomes visible. This includes returning from BindingCardActivity or CheckCardActivity.
		getBindPerInfo();
	}

	/**
	 * 获取绑定信息
	 */
	private void getBindPerInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", docuid);
		// user_type is "2" in both requests this screen sends.
		map.put("user_type", "2");
		JSONObject js_gainper = new JSONObject(map);
		LoadingDialogUtils.showLoadingdialog(this);
		VolleyRequest.RequestPost(this, "http://api.service.example/YCYL/app/doctor/getBankCard", "",
				js_gainper, new VolleyInterface(this,
						VolleyInterface.listener,
						VolleyInterface.errorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						LoadingDialogUtils.dissloadingdialog();
						MLog.e(TAG, "result==" + result.toString());
						BankCardReMsg cardmsg = new Gson().fromJson(
								result.toString(), BankCardReMsg.class);
						int status = cardmsg.getStatus();
						// info is only updated when status is 1 and data is non-null. Otherwise it
						// keeps the card from any earlier fetch.
						if (1 == status) {
							List<BankcardPerInfo> list = cardmsg.getData();
							// An empty list sets info to null and takes the unbound branch, the
							// same as a list whose first element is null.
							if (list != null) {
								// 获取对象
								info = list.isEmpty() ? null : list.get(0);
								if (info != null) {
									// 已经绑定银行卡
									tb_check.setBackgroundResource(R.drawable.checkid);
									// The label shows the bank name plus the last four characters
									// of the card number. For example, card number
									// 6222021234567890 gives the bank name followed by (7890).
									gaincash_card.setText(info.getBank_name()
											+ "("
											+ info.getCard_no().substring(
													info.getCard_no().length() - 4)
											+ ")");
									gaincash_num.setHint("单次最多提现"
											+ info.getMax_quota());

								} else {
									// 数据为null，未绑定银行卡
									tb_check.setBackgroundResource(R.drawable.bindcard);
									gaincash_card.setText("您还未绑定银行卡，请先绑定银行卡");
									// This dialog appears on every fetch that finds no card, so
									// each return to the screen without binding shows it again.
									showdialog();
								}
							}
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						LoadingDialogUtils.dissloadingdialog();
						ToastUtils.show(GainCashActivity.this, "连接服务器异常");
					}

				});
	}

	/**
	 * 弹出对话框
	 */
	protected void showdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				GainCashActivity.this);
		builder.setTitle("提示");
		builder.setMessage("您还未绑定银行卡，请先绑定银行卡");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back_ib:
			finish();
			break;
		case R.id.titlebar_finish:
			if (info == null) {
				// 没绑定过银行卡
				IntentUtils.startActivity(this, BindingCardActivity.class);

			} else {
				// Passes the current card's bank, number, holder name, identity number and id as
				// extras. The id goes under old_card_id.
				Intent intent = new Intent(this, CheckCardActivity.class);
				String bankName = info.getBank_name();
				String cardid = info.getCard_no();
				String bankuserName = info.getHolder_name();
				String pernum = info.getIdentity_no();
				String oldcard_id = info.getId();
				intent.putExtra("bank", bankName);
				intent.putExtra("cardnum", cardid);
				intent.putExtra("name", bankuserName);
				intent.putExtra("pernum", pernum);
				intent.putExtra("old_card_id", oldcard_id);
				startActivity(intent);
			}
			break;
		case R.id.gaincash_sub:
			subData();
			break;
		case R.id.gaincash_rule:
			Intent intent = new Intent(this, SimpleH5Activity.class);
			intent.putExtra("title", "提现规则");
			intent.putExtra("loadurl",
					"http://api.service.example/YCYL/html/withdrawal.html");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 提交提现申请
	 */
	private void subData() {
		// Checks run in order: a bound card, a non-empty amount, a non-empty password, and then
		// the amount range. Only the first failing check reports its error.
		if (info == null) {
			ToastUtils.show(this, "请先去绑定银行卡");
		} else {
			// Declared final because the success callback uses it in the confirmation message.
			final String cash = gaincash_num.getText().toString().trim();
			if (TextUtils.isEmpty(cash)) {
				gaincash_num.setError("请输入提现金额");
			} else {
				String psw = gaincash_psw.getText().toString().trim();
				if (TextUtils.isEmpty(psw)) {
					gaincash_psw.setError("请输入提现密码");
				} else {
					int max_quota = info.getMax_quota();
					// The text is parsed as a whole number and must fall in 1..max_quota. For
					// example, with max_quota 5000, an amount of 5000 passes, while 0 or 5001 sets
					// the field error.
					int amount = Integer.parseInt(cash);
					if (amount <= 0 || amount > max_quota) {
						gaincash_num.setError("单次提现最多" + max_quota);
					} else {
						Map<String, String> map = new HashMap<String, String>();
						map.put("user_id", docuid);
						map.put("user_type", "2");
						// 提现密码取 MD5 后提交
						try {
							// If encode throws, the map has no extract_password and the request is
							// still sent.
							map.put("extract_password", MD5Encoder.encode(psw));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// The trimmed text is sent rather than the parsed int, so "0100" is sent
						// as typed even though it was checked as 100.
						map.put("amount", cash);
						JSONObject js_cash = new JSONObject(map);
						LoadingDialogUtils.showLoadingdialog(this);
						VolleyRequest.RequestPost(this, "https://api.service.example/YCYL/app/pay/withdrawals", "",
								js_cash, new VolleyInterface(this,
										VolleyInterface.listener,
										VolleyInterface.errorListener) {

									@Override
									public void onMySuccess(JSONObject result) {
										LoadingDialogUtils.dissloadingdialog();
										MLog.e(TAG, "result==" + result.toString());
										ReturnMessage cashreturn = new Gson().fromJson(
												result.toString(), ReturnMessage.class);
										// Status "1" opens a dialog naming the submitted amount.
										// Any other status shows a toast with the server message
										// appended.
										if ("1".equals(cashreturn.getStatus())) {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													GainCashActivity.this);
											builder.setMessage("您的" + cash
													+ "元提现申请已成功提交，请耐心等待后台审核");
											builder.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															arg0.dismiss();
														}
													});

											builder.show();

										} else {
											ToastUtils.show(GainCashActivity.this,
													"提现失败" + cashreturn.getMsg());
										}
									}

									@Override
									public void onMyError(VolleyError error) {
										// A network or server error only dismisses the loading
										// dialog and shows a generic toast; info and the inputs
										// are left unchanged.
										LoadingDialogUtils.dissloadingdialog();
										ToastUtils.show(GainCashActivity.this,
												"连接服务器异常");
									}

								});
					}
				}
			}
		}
	}

}
