/*
 * Runs the main screen: a three-page ViewPager switched by a radio group, a title bar whose
 * buttons change per page, and a left drawer that shows the doctor's name, hospital and
 * departments. initView wires the views, starts a profile request and calls setSelected.
 * setSelected keeps the radio buttons, pager page and title bar in step, whether the change came
 * from a swipe (onPageSelected) or a tap (onClick). onStart refreshes the new-message indicator,
 * re-fetches the profile into DoctorInfoDB, and sets up YTXLoginHelper when a voip account is
 * stored. If no doctor id is saved, onStart sends the user to login instead. Drawer-menu
 * navigation waits until the drawer has finished closing.
 */
package com.raldenex.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.DoctorInfoBase;
import com.raldenex.bean.Officesinfo;
import com.raldenex.bean.YTXUserInfo;
import com.raldenex.db.DoctorInfoDB;
import com.raldenex.db.MainFragmentsAdapter;
import com.raldenex.raldenex.CircleImageView;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;
import com.raldenex.ytx.YTXLoginHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseOffActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Intent extra key for the start page. A missing extra gives MAIN_HOME (0). A value other than
	 * 0, 1 or 2 falls to setSelected's default branch, so no tab is checked.
	 */
	public static final String CURRENTITEM = "currentItem";
	/**
	 * Page indexes, used both as ViewPager positions and as setSelected cases, so they must match
	 * the page order of MainFragmentsAdapter.
	 */
	public static final int MAIN_HOME = 0x000;
	public static final int MAIN_MYPT = 0x001;
	public static final int MAIN_BOX = 0x002;
	private RadioGroup main_rg;
	private RadioButton main_home_rb, main_mypt_rb, main_box_rb;
	/**
	 * Static so that cancelScroll can reach it without an instance. It is assigned only in
	 * initView, so it holds the pager of the most recently created MainActivity.
	 */
	private static ViewPager viewpager;
	private TextView tb_title;
	private ImageButton tb_per;
	private ImageButton tb_msg;
	private DrawerLayout mDrawerLayout;
	private LinearLayout me_leftmenu;
	private TextView me_name, me_hos;
	private RelativeLayout me_info_rl, me_com_rl, me_sug_rl, me_set_rl,
			me_phone_rl, me_msg_rl;
	private ImageView me_msg_point;
	private CircleImageView me_h;

	private DoctorInfoDB docdb;
	private String docid;

	private int currentItem;

	/**
	 * View id of the last click, read by the drawer listener once the drawer closes. It is reset
	 * to -1 after each close.
	 */
	private int clickposition;// 点击的id
	/**
	 * Time in ms of the last back press that showed the exit hint. Starting at 0 makes the first
	 * press always show the hint.
	 */
	private long exitTime = 0;
	private String TAG = "MainActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}

	/**
	 * Order matters here. docdb and docid are set before initLeftMenuView, whose getDataFromNet
	 * sends docid and saves through docdb. The adapter is set before setSelected moves the pager.
	 */
	private void initView() {
		docdb = DoctorInfoDB.getInstance(this);
		docid = SharedPreferencesUtils.getString(this, "doctoruid");
		
		currentItem = getIntent().getIntExtra(CURRENTITEM, 0);
		viewpager = (ViewPager) findViewById(R.id.main_view_pager);
		
		main_rg = (RadioGroup) findViewById(R.id.main_rg);
		main_home_rb = (RadioButton) findViewById(R.id.main_home);
		main_mypt_rb = (RadioButton) findViewById(R.id.main_mypatient);
		main_box_rb = (RadioButton) findViewById(R.id.main_box);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		tb_per = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_msg = (ImageButton) findViewById(R.id.titlebar_finish);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerlayout2);
		me_leftmenu = (LinearLayout) findViewById(R.id.me_leftmenu);
		initLeftMenuView();

		viewpager.setAdapter(new MainFragmentsAdapter(getSupportFragmentManager()));
		// Keeps one page on each side alive. On the middle page all three pages are held; on
		// either end page, two.
		viewpager.setOffscreenPageLimit(1);
		viewpager.setOnPageChangeListener(this);
		main_home_rb.setOnClickListener(this);
		main_mypt_rb.setOnClickListener(this);
		main_box_rb.setOnClickListener(this);
		tb_msg.setOnClickListener(this);
		tb_per.setOnClickListener(this);
		// Hidden by default. setSelected shows it again only for the home page, where it opens the
		// drawer.
		tb_per.setVisibility(View.INVISIBLE);
		setSelected(currentItem);
	}

	/**
	 * 初始化侧滑栏
	 */
	private void initLeftMenuView() {
		me_name = (TextView) findViewById(R.id.me_name);
		me_hos = (TextView) findViewById(R.id.me_hos);
		me_info_rl = (RelativeLayout) findViewById(R.id.me_info_rl);
		me_com_rl = (RelativeLayout) findViewById(R.id.me_com_rl);
		me_sug_rl = (RelativeLayout) findViewById(R.id.me_sug_rl);
		me_msg_rl = (RelativeLayout) findViewById(R.id.me_msg_rl);
		me_msg_point = (ImageView) findViewById(R.id.me_msg_point);
		me_set_rl = (RelativeLayout) findViewById(R.id.me_setting_rl);
		me_phone_rl = (RelativeLayout) findViewById(R.id.me_phone_rl);
		me_h = (CircleImageView) findViewById(R.id.me_h);

		me_info_rl.setOnClickListener(this);
		me_com_rl.setOnClickListener(this);
		me_sug_rl.setOnClickListener(this);
		me_set_rl.setOnClickListener(this);
		me_msg_rl.setOnClickListener(this);
		me_phone_rl.setOnClickListener(this);
		getDataFromNet();
	}

	/**
	 * 访问网络加载数据并显示到页面
	 */
	private void getDataFromNet() {
		// Posts {"uid": docid} under the tag per_tag. The success callback fills the drawer header
		// views.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", docid);
		JSONObject perobj = new JSONObject(map);
		String perobjtag = "per_tag";
		VolleyRequest.RequestPost(this, "https://clinic-api.example/YCYL/app/doctor/queryBaseInfo", perobjtag,
				perobj, new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						MLog.e(TAG, "perresult++" + result.toString());
						DoctorInfoBase baseinfo = new Gson().fromJson(result.toString(),DoctorInfoBase.class);
						// Only a status of "1" counts as success. Any other status, including a
						// missing one, shows an error toast.
						if ("1".equals(baseinfo.getStatus())) {
							if (baseinfo != null) {
								docdb.addHosInfo(baseinfo);
								//姓名和职称显示
								if(!TextUtils.isEmpty(baseinfo.getJobTitleName())){
									// Name and title are joined with one space, so name A with
									// title B shows "A B". Without a title, the name keeps a
									// trailing space.
									me_name.setText(baseinfo.getName()+" "+baseinfo.getJobTitleName());
								}else{
									me_name.setText(baseinfo.getName()+" ");
								}
								List<Officesinfo> officesList = baseinfo.getOffices();
								// Each department name gets a trailing space, so departments X and
								// Y give "X Y " and hospital H then reads "H X Y ". A null or
								// empty list leaves just "H ".
								StringBuffer sb = new StringBuffer();
								if (officesList != null
										&& officesList.size() > 0) {
									for (int i = 0; i < officesList.size(); i++) {
										sb.append(officesList.get(i).getOfficeName()+" ");
									}
								}
								me_hos.setText(baseinfo.getHospitalName()+" "+ sb.toString());
							}
							// The photo path is appended to the server root, with me_head passed
							// for both image arguments.
							VolleyRequest.RequestDiaplayImg("http://clinic-api.example/YCYL/"+ baseinfo.getPhotoPath(),me_h, R.drawable.me_head, R.drawable.me_head);
						} else {
							ToastUtils.show(MainActivity.this, "医生信息获取异常");
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						ToastUtils.show(MainActivity.this, "服务器连接异常");
					}
				});
	}

	/**
	 * Runs every time the screen becomes visible, so the message dot and the title-bar icon follow
	 * the current isHaveNewMsg preference.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (SharedPreferencesUtils.getBoolean(this, "isHaveNewMsg")) {
			me_msg_point.setVisibility(View.VISIBLE);
			// The title-bar icon is swapped only on the home page, because setSelected hides it on
			// the other two.
			if (viewpager.getCurrentItem() == MAIN_HOME) {
				tb_msg.setBackgroundResource(R.drawable.home_msg_h);
			}
		} else {
			me_msg_point.setVisibility(View.GONE);
			if (viewpager.getCurrentItem() == MAIN_HOME) {
				tb_msg.setBackgroundResource(R.drawable.home_msg_n);
			}
		}
		MLog.e(TAG, "docid++" + docid);
		// docid comes from the single doctoruid read in initView. An empty id skips every request
		// and starts LoginActivity through startActivityAndFinish.
		if (!TextUtils.isEmpty(docid)) {
			getDocInfoBase(docid);// 联网获取医生的基本信息
			// The voip_account preference alone decides whether YTXLoginHelper is initialised. App
			// id, token and password are read from preferences alongside it.
			if (!TextUtils.isEmpty(SharedPreferencesUtils.getString(this,"voip_account"))) {// 已有云电话账号时初始化登录
				MLog.e(TAG,"voip acount++"+SharedPreferencesUtils.getString(this,"voip_account"));
				YTXUserInfo info = new YTXUserInfo();
				info.setAppId(SharedPreferencesUtils.getString(this,"app_id"));
				info.setAppToken(SharedPreferencesUtils.getString(this,"app_token"));
				info.setVoipId(SharedPreferencesUtils.getString(this,"voip_account"));
				info.setVoipPwd(SharedPreferencesUtils.getString(this,"voip_password"));
				YTXLoginHelper.init(this, info);
			}
		} else {
			IntentUtils.startActivityAndFinish(this, LoginActivity.class);
		}
	}
		
	/**
	 * 获取医生的基本信息
	 * @param docId
	 */
	protected void getDocInfoBase(String docId) {
		// Same request as getDataFromNet, but with an empty tag and no UI work. A successful reply
		// only refreshes the DoctorInfoDB copy that MeFragment reads.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", docId);
		JSONObject infoobj = new JSONObject(map);
		VolleyRequest.RequestPost(this, "https://clinic-api.example/YCYL/app/doctor/queryBaseInfo","",
				infoobj, new VolleyInterface(this,VolleyInterface.listener, VolleyInterface.errorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						MLog.e(TAG, "inforesult+" + result.toString());
						DoctorInfoBase infobase = new Gson().fromJson(result.toString(),DoctorInfoBase.class);
						if ("1".equals(infobase.getStatus())) {
							docdb.addHosInfo(infobase);
						} else {
							ToastUtils.show(MainActivity.this, "获取医生信息失败");
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						ToastUtils.show(MainActivity.this, "连接服务器异常");
					}
				});
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setSelected(position);
	}

	/**
	 * Central tab switch for initView, onPageSelected and the tab clicks. It checks exactly one
	 * radio button, moves the pager, and sets the title text and title-bar buttons; positions
	 * other than 0, 1 and 2 change nothing.
	 */
	private void setSelected(int position) {
		switch (position) {
		case MAIN_HOME:
			main_home_rb.setChecked(true);
			main_mypt_rb.setChecked(false);
			main_box_rb.setChecked(false);
			// Needed for tab clicks and the start page. When reached from onPageSelected, it
			// targets the page already selected.
			viewpager.setCurrentItem(MAIN_HOME);
			tb_title.setText("皮肤宝医生");
			tb_msg.setVisibility(View.VISIBLE);
			if (SharedPreferencesUtils.getBoolean(this,"isHaveNewMsg")) {
				tb_msg.setBackgroundResource(R.drawable.home_msg_h);
			} else {
				tb_msg.setBackgroundResource(R.drawable.home_msg_n);
			}
			// On the home page the left title button shows me_per and opens the drawer through
			// onClick.
			tb_per.setVisibility(View.VISIBLE);
			tb_per.setBackgroundResource(R.drawable.me_per);
			break;
		case MAIN_MYPT:
			main_home_rb.setChecked(false);
			main_mypt_rb.setChecked(true);
			main_box_rb.setChecked(false);
			viewpager.setCurrentItem(MAIN_MYPT);
			tb_title.setText("我的病人");
			tb_msg.setVisibility(View.INVISIBLE);
			tb_per.setVisibility(View.INVISIBLE);
			break;
		case MAIN_BOX:
			main_home_rb.setChecked(false);
			main_mypt_rb.setChecked(false);
			main_box_rb.setChecked(true);
			viewpager.setCurrentItem(MAIN_BOX);
			tb_title.setText("百宝箱");
			tb_msg.setVisibility(View.INVISIBLE);
			tb_per.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Lets a child of the pager stop it from intercepting touches (true) or allow that again
	 * (false). It requires initView to have run, since viewpager is null before.
	 */
	public static void cancelScroll(boolean b) {
		viewpager.requestDisallowInterceptTouchEvent(b);
	}
	
	@Override
	public void onClick(View v) {
		// Every click closes the drawer first. closeDrawer animates, so the listener installed
		// further down is already in place when onDrawerClosed fires for a drawer row.
		mDrawerLayout.closeDrawer(me_leftmenu);
		switch (v.getId()) {
		// home，百宝箱，病人
		case R.id.main_home:
			setSelected(MAIN_HOME);
			break;
		case R.id.main_mypatient:
			setSelected(MAIN_MYPT);
			break;
		case R.id.main_box:
			setSelected(MAIN_BOX);
			break;
		// 弹出侧滑栏
		case R.id.titlebar_back_ib:// 点击左上角头像出现侧滑栏
			MLog.e(TAG, "++++");
			// The drawer opens only from the home page; on the other pages this button is
			// invisible.
			switch (viewpager.getCurrentItem()) {
			case MAIN_HOME:
				mDrawerLayout.openDrawer(me_leftmenu);
				break;
			default:
				break;
			}
			break;
		// home消息按钮
		case R.id.titlebar_finish:
			IntentUtils.startActivity(this, MyMsgActivity.class);
			break;
		default:
			break;
		}
		// Remembered for onDrawerClosed. Tab and title-bar ids have no case there, so they cause
		// no navigation.
		clickposition = v.getId();
		// A new listener replaces the previous one on every click. For drawer rows, the next
		// screen starts only after the drawer is fully closed.
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				switch (clickposition) {
				case R.id.me_info_rl:// 我的记录（我的模块）
					IntentUtils.startActivity(MainActivity.this,MyREcordActivity.class);
					break;
				case R.id.me_msg_rl:// 我的消息
					IntentUtils.startActivity(MainActivity.this,MyMsgActivity.class);
					break;
				case R.id.me_com_rl:// 我的评论
					IntentUtils.startActivity(MainActivity.this,MyRemarkAcitivity.class);
					break;
				case R.id.me_sug_rl:// 意见反馈
					IntentUtils.startActivity(MainActivity.this,SuggestActivity.class);
					break;
				case R.id.me_setting_rl:// 设置
					IntentUtils.startActivity(MainActivity.this,MySettingActivity.class);
					break;
				case R.id.me_phone_rl:// 联系我们
					IntentUtils.startActivity(MainActivity.this,ConnectPerActivity.class);
					break;
				}
				clickposition = -1;// 重置，避免未点侧滑栏按钮时关闭侧滑栏也跳转
			}
		});
	}

	// 捕获返回键事件，按两下退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first press, or any press more than 2000 ms after the last hint, shows the hint
			// and restarts the window. With a hint at t=10000, a press at t=11500 broadcasts,
			// while one at t=12500 shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent intent=new Intent();
				// Sends a broadcast with a fixed action instead of calling finish(), leaving the
				// exit to whatever receives it.
				intent.setAction("api.clinic.example");
				sendBroadcast(intent);
			}
			// Back key-down events are always consumed, so the default back handling never
			// finishes this activity directly.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
