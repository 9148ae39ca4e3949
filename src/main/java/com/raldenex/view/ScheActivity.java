/*
 * Shows a doctor's schedule as a month calendar grid, with a list of time slots below it, loaded
 * from an HTTP service through Volley and parsed with Gson. onCreate builds the views and an empty
 * calendar for today. onStart then spins the refresh button and fetches the shown month's
 * schedule, which redraws the grid and loads today's slots. Tapping a day loads that day's slots,
 * and the month arrows shift jumpMonth and reload. The day/week radio buttons switch the list
 * between the cached day slots and a fetched week summary, and the fields calV, list1 and
 * orderlist keep the last results for later handlers to reuse.
 */
package com.raldenex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.AppointedPeopleInfo;
import com.raldenex.bean.DayWeekIdInfo;
import com.raldenex.bean.DayWeekReMsg;
import com.raldenex.bean.DayWeekTimesInfo;
import com.raldenex.bean.DoctorScheInfo;
import com.raldenex.bean.DoctorScheReMsg;
import com.raldenex.bean.OrderedPtInfo;
import com.raldenex.bean.OrderedPtReMsg;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.db.CalendarAdapter;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.DateUtil;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ScheActivity extends BaseOffActivity implements View.OnClickListener {
	private String TAG = "ScheFragment";
	LinearLayout prevMonth;
	LinearLayout nextMonth;
	/**
	 * Set by showCalendar to the requested date; the grid itself is built from today's date and
	 * the jump offsets, not from this field.
	 */
	private Calendar c;
	ScrollView mScrollView;
	/**
	 * The month offset of this screen, so each opening starts on the current month. The adapter
	 * reads it to pick the shown month.
	 */
	private int jumpMonth = 0; // 每次切换，增加或减去一个月,默认为0（即显示当前月）
	private int jumpYear = 0; // 跨越一年，则增加或者减去一年,默认为0(即当前年)
	private CalendarAdapter calV = null;
	private GridView gridView = null;
	private TextView topText = null;
	// 根据这个启动日历
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	/**
	 * Today as yyyy-MM-dd, filled by initData and split into year_c, month_c (1-based) and day_c.
	 */
	private String currentDate = "";
	/**
	 * Schedule entries for the shown month, handed to every CalendarAdapter; the month arrows
	 * redraw with the previous month's list until getIsOrderDate replaces it.
	 */
	private List<DoctorScheInfo> list1;
	private LinearLayout sch_ll;
	private ScrollView sch_scl;
	private ImageButton tb_add, tb_back, tb_refresh;
	private TextView tb_title;
	/**
	 * Slots of the last loaded day; the day radio button and delSch redraw from it without a new
	 * request, and it stays null until the first day load succeeds.
	 */
	private List<OrderedPtInfo> orderlist;
	private Context mContext;
	/**
	 * Read once from the shared preferences key doctoruid and sent as doctorId in every request.
	 */
	private String docid;
	private RotateAnimation ra;
	private RadioGroup sch_dayorweek;// 星期和日分类
	private RadioButton sch_day;
	private RadioButton sch_week;
	/**
	 * Week bounds as yyyyMMdd, set once by initData from today's date and sent by the week request
	 * whatever month is shown.
	 */
	private String firstday, lastday;
	String mDoctorId;
	/**
	 * Days of the last fetched week, each with its own list of time slots.
	 */
	private List<DayWeekIdInfo> orderweeklist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment_date);
		mContext = this;
		docid = SharedPreferencesUtils.getString(mContext, "doctoruid");
		initView();
	}

	private void initView() {

		prevMonth = (LinearLayout) findViewById(R.id.btn_prev_month);
		nextMonth = (LinearLayout) findViewById(R.id.btn_next_month);
		gridView = (GridView) findViewById(R.id.gridview);
		topText = (TextView) findViewById(R.id.tv_month);
		sch_ll = (LinearLayout) findViewById(R.id.sch_ll);
		sch_scl = (ScrollView) findViewById(R.id.sch_scl);
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		tb_add = (ImageButton) findViewById(R.id.titlebar_finish);
		tb_refresh = (ImageButton) findViewById(R.id.titlebar_refresh);
		sch_dayorweek = (RadioGroup) findViewById(R.id.sch_weekorday);
		sch_day = (RadioButton) findViewById(R.id.sch_day);
		sch_week = (RadioButton) findViewById(R.id.sch_week);
		tb_title.setVisibility(View.VISIBLE);
		tb_back.setVisibility(View.VISIBLE);
		tb_add.setVisibility(View.VISIBLE);
		tb_refresh.setVisibility(View.VISIBLE);
		tb_title.setText("视频安排");
		// c must exist before showNetData calls showCalendar, which sets it.
		c = Calendar.getInstance();
		addGridViewLisner();
		showNetData();
	}

	private void showNetData() {
		// initData must run first so that showCalendar and the adapter get today's date instead of
		// zeros.
		initData();
		list1 = new ArrayList<DoctorScheInfo>();
		// Draws the grid with an empty schedule list; onStart replaces it once the server answers.
		showCalendar(year_c, month_c, day_c, list1);
		prevMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when the screen comes back from VideoPreActivity or the background, so
		// the month data and today's slots are reloaded each time.
		refreshSch();
		MLog.e(TAG, "start++++");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAn();
	}

	private void showCalendar(int year, int month, int day, List<DoctorScheInfo> list) {
		// month is 1-based here and Calendar months are 0-based, hence month - 1; a lenient
		// Calendar rolls month 0 to December of the year before and 13 to January of the year
		// after.
		c.set(year, month - 1, day);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.format(c.getTime());
		// The adapter gets today's date plus jumpMonth and jumpYear, so the shown month comes from
		// the offsets, not from the year and month arguments.
		calV = new CalendarAdapter(mContext, mContext.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, list);
		gridView.setAdapter(calV);
		// The header reads the adapter's shown year and month, so it must follow the new calV.
		addTextToTopTextView(topText);
	}

	/**
	 * 从网上获取医生空闲日期
	 */
	public void getIsOrderDate() {
		LoadingDialogUtils.showLoadingdialog(this);
		Calendar c = Calendar.getInstance();
		// Asks for the shown month by sending its 15th day as yyyyMMdd; calV must already exist,
		// which onCreate ensures before onStart calls this.
		c.set(Integer.parseInt(calV.getShowYear()), Integer.parseInt(calV.getShowMonth()) - 1, 15);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(c.getTime());
		// 查询医生空闲接口
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctorId", docid);
		map.put("date", date);
		JSONObject obj = new JSONObject(map);
		MLog.e(TAG, "orderdateinfo++" + obj.toString());
		VolleyRequest.RequestPost(mContext, "https://api.clinic.example/YCYL/app/reservation/reservationDoctorDateInfo",
				"", obj, new VolleyInterface(mContext, VolleyInterface.listener, VolleyInterface.errorListener) {
			@Override
			public void onMySuccess(JSONObject result) {
				LoadingDialogUtils.dissloadingdialog();
				MLog.e(ScheActivity.this.TAG, "freedate" + result.toString());
				// Ends the spin started by refreshSch; the error path does the same.
				stopAn();
				DoctorScheReMsg schemsg = new Gson().fromJson(result.toString(), DoctorScheReMsg.class);
				if ("1".equals(schemsg.getStatus())) {
					list1 = schemsg.getData();
					// Rebuilds the grid with the new list; the adapter still uses jumpMonth, so
					// the user stays on the shown month.
					showCalendar(year_c, month_c, day_c, list1);
					// 获取下方列表的数据
					getOrderedListByDate(year_c, month_c, day_c);
				} else {
					ToastUtils.show(ScheActivity.this.mContext, "获取视频安排数据异常");
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				LoadingDialogUtils.dissloadingdialog();
				stopAn();
				ToastUtils.show(ScheActivity.this.mContext, "连接服务器异常");
			}
		});
	}

	/**
	 * 初始化数据
	 * 
	 */
	public void initData() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		currentDate = sdf.format(date);
		// Index 0 of the split is the year, 1 the 1-based month and 2 the day.
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
		// The week bounds come from DateUtil for today and are kept for getWeekListData.
		firstday = sdf1.format(DateUtil.getFirstDayOfWeek(date));
		lastday = sdf1.format(DateUtil.getLastDayOfWeek(date));
	}

	private void addGridViewLisner() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				int startPosition = calV.getStartPositon();
				int endPosition = calV.getEndPosition();
				// A click is handled only when position is at least startPosition - 7 and at most
				// endPosition - 7; with start 3 and end 33, positions 0 through 26 pass.
				if (startPosition <= position + 7 && position <= endPosition - 7) {
					// 点击当前月所在的日期
					String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0]; // 这一天的阳历
					String scheduleYear = calV.getShowYear();
					String scheduleMonth = calV.getShowMonth();
					// A new adapter given the tapped day marks that selection while keeping the
					// same offsets and list1.
					calV = new CalendarAdapter(mContext, mContext.getResources(), jumpMonth, jumpYear, year_c, month_c,
							day_c, scheduleDay, list1);
					gridView.setAdapter(calV);
					int year = Integer.parseInt(scheduleYear);
					int month = Integer.parseInt(scheduleMonth);
					int day = Integer.parseInt(scheduleDay);
					getOrderedListByDate(year, month, day);
				}
			}
		});

		tb_back.setOnClickListener(this);
		tb_add.setOnClickListener(this);
		tb_refresh.setOnClickListener(this);
		sch_day.setOnClickListener(this);
		sch_week.setOnClickListener(this);
		// Only restyles the two buttons: the checked one gets no background and blue text, the
		// other the line colour; the loading is done from onClick.
		sch_dayorweek.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup rg, int id) {
				switch (id) {
				case R.id.sch_day:
					MLog.e(TAG, "0000000");
					sch_day.setBackgroundResource(0);
					sch_day.setTextColor(getResources().getColor(R.color.bar_blue));
					sch_week.setBackgroundColor(getResources().getColor(R.color.me_line));
					sch_week.setTextColor(getResources().getColor(R.color.sch_title));
					break;
				case R.id.sch_week:
					sch_day.setBackgroundColor(getResources().getColor(R.color.me_line));
					sch_day.setTextColor(getResources().getColor(R.color.sch_title));
					sch_week.setBackgroundResource(0);
					sch_week.setTextColor(getResources().getColor(R.color.bar_blue));
					break;

				}
			}
		});
	}

	private void refreshSch() {
		// Rotates around the button's own centre (0.5 of its width and height).
		ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// The button spins, one turn per 1500 ms, until stopAn clears it.
		ra.setRepeatCount(Animation.INFINITE);
		ra.setDuration(1500);
		tb_refresh.startAnimation(ra);
		getIsOrderDate();
	}

	public void stopAn() {

		// ra stays null until refreshSch first runs.
		if (ra != null) {
			tb_refresh.clearAnimation();
		}
	}

	/**
	 * 从网上通过日期获取数据
	 */
	public void getOrderedListByDate(int year, int month, int day) {
		LoadingDialogUtils.showLoadingdialog(this);
		Calendar c = Calendar.getInstance();
		// Converts the 1-based month for Calendar and sends the day as yyyyMMdd under
		// doctorFreeDate.
		c.set(year, month - 1, day);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(c.getTime());
		// 查询医生预约时间安排接口
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctorId", docid);
		map.put("doctorFreeDate", date);

		JSONObject obj = new JSONObject(map);
		MLog.e(TAG, "obj+" + obj.toString());
		VolleyRequest.RequestPost(mContext, "https://api.clinic.example/YCYL/app/reservation/doctorReservationTimePlan",
				"", obj, new VolleyInterface(mContext, VolleyInterface.listener, VolleyInterface.errorListener) {
			@Override
			public void onMySuccess(JSONObject result) {
				LoadingDialogUtils.dissloadingdialog();
				MLog.e(ScheActivity.this.TAG, result.toString());
				OrderedPtReMsg msg = new Gson().fromJson(result.toString(), OrderedPtReMsg.class);
				if ("1".equals(msg.getStatus())) {
					// Cached so that the day radio button and delSch can redraw without another
					// request.
					orderlist = msg.getData();
					addDayView(orderlist);
				} else {
					ToastUtils.show(ScheActivity.this.mContext, "获取预约病人信息异常");
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				LoadingDialogUtils.dissloadingdialog();
				ToastUtils.show(ScheActivity.this.mContext, "连接服务器异常");
			}
		});
	}

	/**
	 * 按天显示排班列表
	 * 
	 * @param orderlist
	 */
	private void addDayView(final List<OrderedPtInfo> orderlist) {
		// Checking the day button also fires the RadioGroup listener, which restyles both buttons.
		sch_day.setChecked(true);
		sch_week.setChecked(false);
		// Old rows are cleared first, so each call shows only the given list.
		sch_ll.removeAllViews();
		if (orderlist != null && orderlist.size() != 0) {

			for (int i = 0; i < orderlist.size(); i++) {
				final OrderedPtInfo info = orderlist.get(i);
				List<AppointedPeopleInfo> listinfo = info.getAppointedPeople();
				// A slot with no patients gets one row with a visible delete area; only these rows
				// can be deleted.
				if (listinfo == null || listinfo.size() == 0) {
					View view = View.inflate(mContext, R.layout.schfrgment_addview_item, null);
					TextView sch_add_time = (TextView) view.findViewById(R.id.sch_add_item_time);
					TextView sch_add_name = (TextView) view.findViewById(R.id.sch_add_item_name);
					ImageView sch_add_iv = (ImageView) view.findViewById(R.id.sch_add_item_iv);
					RelativeLayout sch_add_del = (RelativeLayout) view.findViewById(R.id.sch_add_del);
					sch_add_iv.setBackgroundResource(R.drawable.dot2);
					sch_add_del.setVisibility(View.VISIBLE);
					sch_add_time.setText(info.getBeginTime() + "--" + info.getEndTime());
					sch_add_name.setText("暂时没有病人预约");
					sch_add_del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The slot id becomes docTimeWorkId and its day work id becomes
							// docDayWorkId in delSch.
							delSch(info.getId(), info.getDayWorkId(), info);
						}
					});
					sch_ll.addView(view);
				} else {
					for (int j = 0; j < listinfo.size(); j++) {
						View view = View.inflate(mContext, R.layout.schfrgment_addview_item, null);
						TextView sch_add_time = (TextView) view.findViewById(R.id.sch_add_item_time);
						TextView sch_add_name = (TextView) view.findViewById(R.id.sch_add_item_name);
						ImageView sch_add_iv = (ImageView) view.findViewById(R.id.sch_add_item_iv);
						sch_add_time.setText(info.getBeginTime() + "-" + info.getEndTime());
						// Slot status "0" shows dot2, "1" shows dot3 and any other value shows
						// dot1.
						if ("0".equals(info.getStatus())) {
							sch_add_iv.setBackgroundResource(R.drawable.dot2);
						} else if ("1".equals(info.getStatus())) {
							sch_add_iv.setBackgroundResource(R.drawable.dot3);
						} else {
							sch_add_iv.setBackgroundResource(R.drawable.dot1);
						}
						// Only the first patient row of a slot shows the time and dot; INVISIBLE
						// keeps their space so the names stay aligned.
						if (j > 0) {
							sch_add_time.setVisibility(View.INVISIBLE);
							sch_add_iv.setVisibility(View.INVISIBLE);
						}

						String sex;
						// Sex code "0" reads 男; any other value, null included, reads 女.
						if ("0".equals(listinfo.get(j).getPatientSex())) {
							sex = "男";
						} else {
							sex = "女";
						}
						sch_add_name.setText(listinfo.get(j).getPatientName() + " ," + sex + " ," + listinfo.get(j).getPatientAge()
								+ "岁");
						sch_ll.addView(view);
					}
				}
			}

		} else {
			// A null or empty list leaves the area empty and shows a toast.
			ToastUtils.show(mContext, "暂无排班信息");
		}
	}

	/**
	 * 删除排班接口
	 * 
	 * @param id
	 * @param dayWorkId
	 * @param info 
	 */
	protected void delSch(String id, String dayWorkId, final OrderedPtInfo info) {
		// The request carries the doctor id plus the day and time work ids that identify the slot.
		LoadingDialogUtils.showLoadingdialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctorId", docid);
		map.put("docDayWorkId", dayWorkId);
		map.put("docTimeWorkId", id);
		JSONObject obj = new JSONObject(map);
		MLog.d(TAG, obj.toString());
		VolleyRequest.RequestPost(mContext, "https://api.clinic.example/YCYL/app/schedule/removeSchedule", "", obj,
				new VolleyInterface(mContext, VolleyInterface.listener, VolleyInterface.errorListener) {
			@Override
			public void onMySuccess(JSONObject result) {
				LoadingDialogUtils.dissloadingdialog();
				ReturnMessage msg = new Gson().fromJson(result.toString(), ReturnMessage.class);
				MLog.e(ScheActivity.this.TAG, "delresult++" + result.toString());
				// Status "1" is success; otherwise the server's message is appended to the toast.
				if ("1".equals(msg.getStatus())) {
					ToastUtils.show(ScheActivity.this.mContext, "删除成功");
					// info is removed from the current orderlist if a reload left it there, then
					// the day list is redrawn from that list.
					orderlist.remove(info);
					addDayView(orderlist);
				} else {
					ToastUtils.show(ScheActivity.this.mContext, "删除失败" + msg.getMsg());
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				LoadingDialogUtils.dissloadingdialog();
				ToastUtils.show(ScheActivity.this.mContext, "连接服务器异常");
			}
		});
	}

	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();

		// The header text is the shown year, 年, the shown month, 月, then a tab.
		textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev_month:
			// 点击上一个月
			jumpMonth--;
			// The shown month minus one only sets showCalendar's Calendar field; the grid moves
			// because jumpMonth changed, and getIsOrderDate then fetches that month.
			showCalendar(Integer.parseInt(calV.getShowYear()), Integer.parseInt(calV.getShowMonth()) - 1, 1, list1);
			getIsOrderDate();
			break;
		case R.id.btn_next_month:
			// 点击下一个月
			jumpMonth++;
			// Same as the previous month case, with jumpMonth raised by one.
			showCalendar(Integer.parseInt(calV.getShowYear()), Integer.parseInt(calV.getShowMonth()) + 1, 1, list1);
			getIsOrderDate();
			break;
		case R.id.sch_day:
			// Redraws from the cached day list; before any day load it is null, so addDayView
			// shows the empty toast.
			addDayView(orderlist);
			break;
		case R.id.sch_week:
			getWeekListData();
			break;
		case R.id.titlebar_back_ib:
			finish();
			break;
		case R.id.titlebar_finish:
			// Opens VideoPreActivity; coming back runs onStart, which reloads the schedule.
			IntentUtils.startActivity(this, VideoPreActivity.class);
			break;
		case R.id.titlebar_refresh:
			refreshSch();
			break;
		default:
			break;
		}
	}

	private void getWeekListData() {
		// 切换按钮
		sch_day.setChecked(false);
		sch_week.setChecked(true);
		LoadingDialogUtils.showLoadingdialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctorId", docid);
		// firstday and lastday come from initData and stay on today's week.
		map.put("beginDate", firstday);
		map.put("endDate", lastday);
		JSONObject obj = new JSONObject(map);
		MLog.e(TAG, "weekobj____" + obj.toString());
		VolleyRequest.RequestPost(this, "https://api.clinic.example/YCYL/app/reservation/doctorTimeInfoByTimes", "", obj,
				new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorListener) {
			@Override
			public void onMySuccess(JSONObject result) {
				LoadingDialogUtils.dissloadingdialog();
				MLog.e(ScheActivity.this.TAG, "week_result++" + result.toString());
				DayWeekReMsg msg = new Gson().fromJson(result.toString(), DayWeekReMsg.class);
				if ("1".equals(msg.getStatus())) {
					orderweeklist = msg.getData();
					addWeekView(orderweeklist);
				} else {
					ToastUtils.show(ScheActivity.this.mContext, "获取数据失败");
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				LoadingDialogUtils.dissloadingdialog();
				ToastUtils.show(ScheActivity.this.mContext, "连接服务器异常");
			}
		});
	}

	/**
	 * 添加周里面的数据
	 * 
	 * @param orderweeklist2
	 */
	protected void addWeekView(List<DayWeekIdInfo> orderweeklist2) {
		sch_ll.removeAllViews();
		if (orderweeklist2 != null && orderweeklist2.size() != 0) {

			for (int i = 0; i < orderweeklist2.size(); i++) {
				final DayWeekIdInfo info = orderweeklist2.get(i);
				List<DayWeekTimesInfo> timeslist = info.getTimes();
				// Each day gives one row per time slot, in the server's order.
				for (int j = 0; j < timeslist.size(); j++) {
					View view = View.inflate(mContext, R.layout.sch_llitem_week, null);
					TextView sch_add_time = (TextView) view.findViewById(R.id.sch_add_item_time);
					TextView sch_add_name = (TextView) view.findViewById(R.id.sch_add_item_name);
					TextView sch_add_date = (TextView) view.findViewById(R.id.sch_add_item_date);
					ImageView sch_add_iv = (ImageView) view.findViewById(R.id.sch_add_item_iv);
					// The dot follows the day's status, not the slot's: "0" dot2, "1" dot3,
					// otherwise dot1.
					if ("0".equals(info.getStatus())) {
						sch_add_iv.setBackgroundResource(R.drawable.dot2);
					} else if ("1".equals(info.getStatus())) {
						sch_add_iv.setBackgroundResource(R.drawable.dot3);
					} else {
						sch_add_iv.setBackgroundResource(R.drawable.dot1);
					}
					if (!TextUtils.isEmpty(info.getWorkDate())) {
						// workDate is read as yyyyMMdd: characters 4–5 are the month and 6 onward
						// the day, shown as MM-dd.
						sch_add_date.setText(info.getWorkDate().substring(4, 6) + "-" + info.getWorkDate().substring(6));
					}

					// Only the first slot row of each day shows the date and dot.
					if (j > 0 && j != 0) {
						sch_add_date.setVisibility(View.INVISIBLE);
						sch_add_iv.setVisibility(View.INVISIBLE);
					}

					sch_add_time.setText(timeslist.get(j).getBeginTime() + "-" + timeslist.get(j).getEndTime());

					// With capacity 5, 0 booked shows 暂无预约, 3 shows 已约3人 and 5 shows 已约满(5人); with
					// both zero the last check overwrites the first, and above capacity no text is
					// set.
					if (timeslist.get(j).getAppointednum() == 0) {
						sch_add_name.setText("暂无预约");
					}
					if (timeslist.get(j).getAppointednum() > 0 && timeslist.get(j).getAppointednum() < timeslist.get(j).getAppointmentNum()) {
						sch_add_name.setText("已约" + timeslist.get(j).getAppointednum() + "人");
					}
					if (timeslist.get(j).getAppointednum() == timeslist.get(j).getAppointmentNum()) {
						sch_add_name.setText("已约满(" + timeslist.get(j).getAppointednum() + "人)");
					}

					sch_ll.addView(view);
				}
			}
		} else {
			ToastUtils.show(mContext, "暂无排班信息");
		}
	}

}
