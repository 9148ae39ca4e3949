/*
 * Runs the doctor's side of a video consultation. onCreate places the call through
 * VideoCallHelper. The remote stream shows in a resizable SurfaceView and the local preview in a
 * draggable floating window, with a text and image chat beside them. A Handler receives call
 * status codes and drives the Chronometer status line, and code 222 marks the call as connected.
 * The diagnosis and prescription pickers return through onActivityResult, which posts a chat
 * summary and keeps ids and names. sendDoctorrt later packs those into a diagnosis JSON for a
 * Volley POST, and the hang-up button reaches it.
 */
package com.raldenex.ytx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.ChitchatBean;
import com.raldenex.bean.DoctorInfoBase;
import com.raldenex.bean.DtReplyinfo;
import com.raldenex.bean.DtReturnMsg;
import com.raldenex.bean.PrescByDrugs;
import com.raldenex.bean.PrescriptionInfo;
import com.raldenex.bean.RcpInfo;
import com.raldenex.db.ChitchatAdapter;
import com.raldenex.db.DoctorInfoDB;
import com.raldenex.photo.Bimp;
import com.raldenex.photo.TestPicActivity;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;
import com.raldenex.view.BaseOffActivity;
import com.raldenex.view.DiagnosiActivity;
import com.raldenex.view.PatientDetailActivity;
import com.raldenex.view.RecipeActivity;
import com.yuntongxun.ecsdk.CameraCapability;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoChitchatActivity extends BaseOffActivity implements
		View.OnClickListener, ECChatManager.OnSendMessageListener, VideoCallHelper.CallStateCallBack {
	private String TAG= "VideoChitchatActivity";
	private ImageView ib_big;
	private ImageView ib_carmera;
	private ImageView ib_cancel;
	private ImageView goBack;
	public boolean isCameraBack = false; // 默认不是后摄像头
	private ECVoIPCallManager mCallInterface;

	private ECVoIPSetupManager mCallSetInterface;
	/**
	 * Comma-joined diagnosis ids built in onActivityResult (["12","40"] gives "12,40,");
	 * sendDoctorrt refuses to submit while this is empty.
	 */
	private String deseaId;
	public static final String EXTRA_OUTGOING_CALL = "con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL";
	private ImageView switchBig, switchCarema, switchcancel, switchHd;
	/**
	 * Static, together with adapter, so the static receiveMsg can reach the list; both are set in
	 * initView.
	 */
	private static RecyclerView chitchat;
	private List<String> dealist;
	/**
	 * Drugs returned by the prescription picker; sendDoctorrt turns each into a PrescByDrugs
	 * entry.
	 */
	private List<RcpInfo> rcplist;
	private List<String> idlist;
	/**
	 * Disease name and custom disease name from the diagnosis picker, sent as disease_name and
	 * custom_disease_name.
	 */
	private String dgsString,dgsCus;
	private Context mContext;
	private static ChitchatAdapter adapter;
	private EditText videoInput;
	private Button videosend;
	private LinearLayout videoInputLinear, videoFragment;
	
	private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private Fragment mFragment;
    private View mFloatView;
    private View locallayout;
    private SurfaceView view,view_big;
    private SurfaceView localView;
	private Button qie_huan_button;
	private boolean endCallTriggerByMe = false;
	/**
	 * True while the remote view fills the whole screen; toggled by switch_big_image.
	 */
	private  boolean isFull = false;
	private Chronometer statustv;
	boolean isShowInput = false;
	/**
	 * Callee account from the VOIP_ID extra, used as call target and chat recipient; mVoipAcount
	 * is this device's own account from preferences and is used as the sender.
	 */
	private String voip_acount;
	private float density;
	private int streamID;
	private RelativeLayout rootContainer;
	private Button button;
	private PopupWindow mWindow;
	/**
	 * Full screen size in pixels, captured in initView and used for full-screen mode.
	 */
	private int width1, height1;
	private int mWidth, mHeight;
	private View video_switch;
	private FrameLayout video_layout;
	private ImageView video_add;
	private LinearLayout video_items;
	private LinearLayout video_llbar;
	private LineEditText video_input;
	private ImageView videoAdd;
	private LinearLayout video_video;
	private LinearLayout video_digs;
	private LinearLayout video_rcp;
	private LinearLayout video_pic;
	private LinearLayout video_pt;
	private String orderId;
	private String photopath;
	public SurfaceView local_view;
	public RelativeLayout ll_btns;
	public RelativeLayout mLoaclVideoView;//小视频 
	private SurfaceHolder localSurfaceHolder;
	private SurfaceHolder oppositeSurfaceHolder;
	private String docid;
	private String patient_id;
	private String mPhotoPath;
	
	private boolean isHandsfreeState;
	// 管理类
	private YTXIMChattingHelper helper;
	/**
	 * Seconds since the call connected, counted up once per Chronometer tick and shown through
	 * FormatMiss.
	 */
	private int miss;
	private boolean ifCallSuccess =true;
	private String mVoipAcount;
	/**
	 * Windowed size of the remote view: screen width by 300dp converted to pixels.
	 */
	private int width;
	private int height;
	// 标记缺省情况下的摄像头
    public  int defaultCameraId;
	/**
	 * Index into cameraInfos that is passed to selectCamera; starts at 1.
	 */
	public  int cameraCurrentlyLocked = 1;
    /** 选择的摄像capbility索引 */
    public int mCameraCapbilityIndex = 1;
    int numberOfCameras;
    CameraInfo[] cameraInfos;
    /**
     * Written under both sn_rests and wk_rests each time the activity starts.
     */
    public static final int TOTALNUMBERS = 9;
    private boolean isItems = false;
	private boolean isMuteState;
	private boolean isAnswered;
	private final int DGSRESCODE = 0;
	private final int RCPRESCODE = 111;
	private boolean isHaveVideo = true;
	/**
	 * Set only when the image picker is launched, so onResume sends images just once on return
	 * from it.
	 */
	private boolean isSendImg = false;
	private String isShowBigImg = "isShowBigImg";
	/**
	 * Set only by status code 222; decides whether hang-up submits a diagnosis or simply leaves.
	 */
	private boolean isConnected = false;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				statustv.setText("正在呼叫对方");
				break;
			case 111:
				statustv.setText("对方正在响铃");
				break;
			case 222:
              //计时开始
				miss = 0;
				statustv.start();
				statustv.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer arg0) {
						miss++;
						// Example: after 65 ticks the text reads 视频中:00:01:05.
						statustv.setText("视频中:"+FormatMiss(miss));
					}
				});
				// The value 1 here, and 2 on failure or early hang-up, is stored under
				// isfirstandsucceed.
				SharedPreferencesUtils.putInt(mContext, "isfirstandsucceed", 1);
				isConnected = true;
				break;
			case 333:
				statustv.setText("呼叫失败");
				SharedPreferencesUtils.putInt(mContext, "isfirstandsucceed", 2);
				// The two-second delay leaves the failure text visible before the call is released
				// and the activity closes.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						VideoCallHelper.releaseCall();
						finish();
					}
				}, 2000);
				break;
			case 444:
				statustv.setText("结束视频");
				statustv.stop();
				break;
			default:
				break;
			}
		}

		
	};
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView fills view, ll_btns and voip_acount, and getCamera selects a
		// camera before makeCall uses them. makeCall returns the local preview, which onStart
		// later passes to createFloatView. ADJUST_RESIZE keeps the input bar above the keyboard.
		super.onCreate(savedInstanceState);
		/* 隐藏软键盘,输入时调整窗口大小 */
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		/* 保持屏幕常亮 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.vedio_chitchat);
		mContext = VideoChitchatActivity.this;
		helper=YTXIMChattingHelper.getInstance();
		initView();
		getCamera();
		VideoCallHelper.getInstance().setCallStateCallBack(this);
		local_view = VideoCallHelper.makeCall(mContext, view, ll_btns, voip_acount, handler);
	}

	/**
	 * 刷新聊天列表
	 * @param list
	 */
	public static  void receiveMsg(List<ChitchatBean> list){
		// Replaces the chat rows with the given list; it works only after initView has created
		// adapter.
		adapter.refreshData(list);
	}
	
	/**
	 * 格式化秒数
	 * @param tmp
	 * @return
	 */
	public  String FormatMiss(int tmp) {  
        String hh,mm,ss;  
        hh = tmp/3600>9?tmp/3600+"":"0"+tmp/3600;  
        mm = (tmp%3600)/60>9?(tmp%3600)/60+"":"0"+(tmp%3600)/60;  
        ss = (tmp%3600)%60>9?(tmp%3600)%60+"":"0"+(tmp%3600)%60;  
        return hh+":"+mm+":"+ss;  
    }  
 

	private void initView() {
		// The doctor's own photo path, if stored, and the patient's photo_head extra are both
		// handed to the chat adapter.
		DoctorInfoBase doInfo = DoctorInfoDB.getInstance(mContext).getDoctorInfoBase();
		if (doInfo != null) {
			mPhotoPath = doInfo.getPhotoPath();
		}
		Intent intent = getIntent();
		voip_acount = intent.getStringExtra("VOIP_ID");
		orderId = intent.getStringExtra("order_id");
		photopath = intent.getStringExtra("photo_head");
		patient_id = intent.getStringExtra("patientid");
		docid = SharedPreferencesUtils.getString(this, "doctoruid");
		mVoipAcount = SharedPreferencesUtils.getString(this,"voip_account");
		locallayout=View.inflate(mContext, R.layout.localvideoview, null);
		ll_btns=(RelativeLayout)locallayout.findViewById(R.id.localvideo_view);
		view = (SurfaceView) findViewById(R.id.video_view);
		switchBig = (ImageView) findViewById(R.id.switch_big_image);
		switchCarema = (ImageView) findViewById(R.id.switch_carema_image);
		switchcancel = (ImageView) findViewById(R.id.switch_cancel_image);
		chitchat = (RecyclerView) findViewById(R.id.doc_chitchat); // 聊天上
		videosend = (Button) findViewById(R.id.video_send);
		// 切换项
		video_items = (LinearLayout) findViewById(R.id.video_items);
		video_layout = (FrameLayout) findViewById(R.id.Video_layout);
		video_video = (LinearLayout) findViewById(R.id.video_video);
		video_digs = (LinearLayout) findViewById(R.id.video_digs);
		video_rcp = (LinearLayout) findViewById(R.id.video_rcp);
		video_pic = (LinearLayout) findViewById(R.id.video_pic);
		video_add = (ImageView) findViewById(R.id.video_add);
		
		video_input = (LineEditText) findViewById(R.id.video_input);
		video_llbar = (LinearLayout) findViewById(R.id.video_llbar);
		video_pt = (LinearLayout) findViewById(R.id.video_pt);
		statustv = (Chronometer) findViewById(R.id.video_statustv);
		// Empties the helper's shared message list before this session's chat starts.
		YTXIMChattingHelper.list.clear();
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width1 = metric.widthPixels;  // 屏幕宽度（像素）
		height1 = metric.heightPixels;  // 屏幕高度（像素）
		 density = metric.density;
		ViewGroup.LayoutParams lp = view.getLayoutParams();  
        width = width1;  
        // Example: with density 2.0 the windowed height is 600px.
        height = (int)(300 * density);    //这里要把单位从dp换成px
        lp.width = width;  
        lp.height = height;  
        
        MLog.e(TAG,"chushiwidth__"+height+"--"+width);
        view.getHolder().setFixedSize(height,width);   //注意参数宽/高正好反过来
        view.setLayoutParams(lp);  
		// The adapter starts with one default-constructed ChitchatBean row.
		List<ChitchatBean> lists=new ArrayList<ChitchatBean>();
		ChitchatBean cc=new ChitchatBean();
		lists.add(cc);
		chitchat.setLayoutManager(new LinearLayoutManager(this));
		adapter= new ChitchatAdapter(this, lists,mPhotoPath, photopath);
		chitchat.setAdapter(adapter);
		/**强制常亮*/
		chitchat.setKeepScreenOn(true);
	}
	
	@Override
	protected void onStart() {
		// Each start restores the windowed surface size, rebinds the click listeners and adds the
		// floating preview window again; onStop removes it, so the window is never added twice.
		super.onStart();
		ViewGroup.LayoutParams lp = view.getLayoutParams();  
		setOnclick();
        width = width1;  
        height = (int)(300 * density);    //这里要把单位从dp换成px
        lp.width = width;  
        lp.height = height;  
        
        MLog.e(TAG,"chushiwidth__"+height+"--"+width);
        view.getHolder().setFixedSize(height,width);   //注意参数宽/高正好反过来
        view.setLayoutParams(lp);  
        // Both counters are reset to TOTALNUMBERS, and whichActivity records this screen.
        SharedPreferencesUtils.putInt(this, "sn_rests", TOTALNUMBERS);
        SharedPreferencesUtils.putInt(this, "wk_rests", TOTALNUMBERS);
		SharedPreferencesUtils.putString(this, "whichActivity", "VideoChitchatActivity");
		createFloatView(local_view, ll_btns);
	}
	
	 @Override
	protected void onStop() {
		super.onStop();
		// mFloatLayout is set by createFloatView during onStart; removing it here keeps the window
		// from outliving the visible activity.
		if (mFloatLayout != null) {  
			mWindowManager.removeView(mFloatLayout);
        }  
	}
	
	private void setOnclick() {
		switchBig.setOnClickListener(this);
		switchCarema.setOnClickListener(this);
		switchcancel.setOnClickListener(this);
		video_add.setOnClickListener(this);
		videosend.setOnClickListener(this);
		video_video.setOnClickListener(this);
		video_digs.setOnClickListener(this);
		video_rcp.setOnClickListener(this);
		video_pic.setOnClickListener(this);
		video_pt.setOnClickListener(this);
		// Tapping the text field hides the extra-items panel so the keyboard has room.
		video_input.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				video_items.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Looks for the camera whose SDK index is 1, remembers its array position as defaultCameraId
	 * and picks a resolution for it, then selects cameraCurrentlyLocked. When cameraInfos is null,
	 * numberOfCameras stays 0 and the loop is skipped.
	 */
	private void getCamera() {
		if(ECDevice.getECVoIPSetupManager() != null) {
			cameraInfos = ECDevice.getECVoIPSetupManager().getCameraInfos();
			if(cameraInfos != null) {
				numberOfCameras = cameraInfos.length;
			}
			for(int i = 0; i < numberOfCameras; i++) {
				if(cameraInfos[i].index == 1) {
					defaultCameraId = i;
					comportCapbilityIndex(cameraInfos[i].caps);
				}
			}
				ECDevice.getECVoIPSetupManager().selectCamera(cameraCurrentlyLocked, mCameraCapbilityIndex, 15, ECVoIPSetupManager.Rotate.ROTATE_AUTO, true);
				MLog.e(TAG, "..........");
		}	
	}
	    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_carema_image:
			// One camera or none has nothing to switch to.
			if(numberOfCameras <= 1) {
				break;
			}
			// The button is disabled while switching so repeated taps cannot interleave
			// selectCamera calls.
			switchCarema.setEnabled(false);
			 // 摄像头索引，因为ECDevice中camera信息是一个数组
            cameraCurrentlyLocked = (cameraCurrentlyLocked + 1) % numberOfCameras;
           
            comportCapbilityIndex(cameraInfos[cameraCurrentlyLocked].caps);
			
			ECDevice.getECVoIPSetupManager().selectCamera(cameraCurrentlyLocked, mCameraCapbilityIndex, 15, ECVoIPSetupManager.Rotate.ROTATE_AUTO, true);
			
			// The code treats array index 1 as the front camera; updating defaultCameraId keeps
			// this choice when showView runs on the next resume.
			if(cameraCurrentlyLocked == 1) {
				defaultCameraId = 1;
				Log.i("VideoChitchatActivity", "切换为前置摄像头");
			}else {
				defaultCameraId = 0;
				Log.i("VideoChitchatActivity", "切换为后置摄像头");
			}
			switchCarema.setEnabled(true);
			break;
		case R.id.switch_big_image:
			//在全屏与小窗之间切换
			if (!isFull) {
				ViewGroup.LayoutParams lp = view.getLayoutParams();  
		        lp.width = width1;  
		        lp.height = height1;  
		        MLog.e(TAG,"width====height+"+width1+"--"+height1);
		        view.getHolder().setFixedSize(height1, width1);   //注意参数宽/高正好反过来
		        view.setLayoutParams(lp);
		        isFull = true;		
				video_llbar.setVisibility(View.GONE);
			} else {
				ViewGroup.LayoutParams lp = view.getLayoutParams();  
		        lp.width = width;  
		        lp.height = height;  
		        MLog.e(TAG,"width====height+"+width+"--"+height);
		        view.getHolder().setFixedSize(height, width);   //注意参数宽/高正好反过来
		        view.setLayoutParams(lp);  
		        isFull = false;
		        video_llbar.setVisibility(View.VISIBLE);
			}
			System.out.println("=========case R.id.switch_big_image:=========");
			break;
		case R.id.video_add:
			// The keyboard is hidden first so the items panel is not covered.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			video_items.setVisibility(View.VISIBLE);
			break;
		case R.id.video_send:
			String msg = video_input.getText().toString();
			// Empty text is ignored; otherwise it is sent from mVoipAcount to voip_acount and the
			// field is cleared.
			if (!TextUtils.isEmpty(msg)) {
				YTXIMChattingHelper.sendECMessage(mContext, msg, mVoipAcount, voip_acount);
				video_input.setText("");
			}
			break;
			// 开关视频
		case R.id.video_video:
			// Hides or shows the remote view, its frame and the floating preview together; showing
			// them again also re-selects the camera through showView.
			if (isHaveVideo) {
				isHaveVideo = false;		
				video_layout.setVisibility(View.GONE);
				ll_btns.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			} else {
				isHaveVideo = true;
				video_layout.setVisibility(View.VISIBLE);
				ll_btns.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
				showView();
			}
			break;	
			// 问诊断
		case R.id.video_digs:
			Intent dgsintent = new Intent(this, DiagnosiActivity.class);
			startActivityForResult(dgsintent, DGSRESCODE);
			break;
		// 问处方
		case R.id.video_rcp:
			Intent rcpintent = new Intent(this, RecipeActivity.class);
			startActivityForResult(rcpintent, RCPRESCODE);
			break;
		// 问图片
		case R.id.video_pic:
			isSendImg = true;
			// Cleared before the picker opens, so onResume sends only the images chosen this time.
			Bimp.drr.clear();
			Intent intent = new Intent(this, TestPicActivity.class);
			startActivity(intent);
			break;
		// 病历
		case R.id.video_pt:
				Intent intent1 = new Intent(mContext, PatientDetailActivity.class);
				intent1.putExtra("orderId", orderId);
				intent1.putExtra("head_path", photopath);
				mContext.startActivity(intent1);
			break;
		case R.id.switch_cancel_image:
			// Falls through to default, which only breaks.
			sendDoctorrt();
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MLog.e(TAG, Bimp.drr.size() + "");
		// Each picked path is sent as an image message, using the current time in milliseconds as
		// its id.
		if (isSendImg) {
			if (Bimp.drr != null && Bimp.drr.size() != 0) {
				for (int i = 0; i < Bimp.drr.size(); i++) {
					helper.sendImageECMessage(System.currentTimeMillis()+"",
							Bimp.drr.get(i), mVoipAcount, voip_acount);
				}
			}
			isSendImg = false;
		}
		showView();
	}
	public void showView(){
		// Goes back to defaultCameraId, so a camera chosen with the switch button survives pauses.
		cameraCurrentlyLocked = defaultCameraId;	
		if(ECDevice.getECVoIPSetupManager() != null) {
							
				ECDevice.getECVoIPSetupManager().selectCamera(cameraCurrentlyLocked, mCameraCapbilityIndex, 15, ECVoIPSetupManager.Rotate.ROTATE_AUTO, true);
		}
	}
	/**
	 * 发送医生诊断
	 */
	private void sendDoctorrt() {
		// Without a connected call the activity just releases and finishes. With one, a diagnosis
		// must have been chosen; the call is then released before the request, so it ends whatever
		// the server answers.
		if (isConnected) { //连通过视频
			if (!TextUtils.isEmpty(deseaId)) {
				MLog.e(TAG, "ifsuccess++"+ifCallSuccess);
					VideoCallHelper.releaseCall();
					LoadingDialogUtils.showLoadingdialog(this);
					DtReplyinfo dtinfo = new DtReplyinfo();
					PrescriptionInfo psinfo = new PrescriptionInfo();
					List<PrescByDrugs> prelist = new ArrayList<PrescByDrugs>();
					// With no prescription chosen, the drug list is sent empty.
					if (rcplist != null) {
						for (int j = 0; j < rcplist.size(); j++) {
							PrescByDrugs drugs = new PrescByDrugs();
							drugs.setDrug_id(rcplist.get(j).getDrug_id());
							drugs.setDrug_name(rcplist.get(j).getMdName());
							prelist.add(drugs);
						}
					}
					
					psinfo.setDoctor_id(docid);
					psinfo.setPatient_id(patient_id);
					psinfo.setPrescByDrugs(prelist);			
					dtinfo.setCourse_id("");
					dtinfo.setIs_referral("0");
					// A missing patient id stops the submission with a toast; the call stays
					// released.
					if (patient_id == null) {
						LoadingDialogUtils.dissloadingdialog();
						ToastUtils.show(this, "病人编号为空");
					} else {
						dtinfo.setPatient_id(patient_id);
						dtinfo.setOrder_id(orderId);
						dtinfo.setDisease_name(dgsString);
						dtinfo.setCustom_disease_name(dgsCus);
						dtinfo.setDisease_id(deseaId);
						dtinfo.setPrescription_id("");
						dtinfo.setPrescriptionInfo(psinfo);
						// 发送医生诊断
						try {
							JSONObject adddgeobj = new JSONObject(
									new Gson().toJson(dtinfo));
							MLog.d(TAG, "--->" + adddgeobj.toString());
							// 请求网络
							String adddgs_tag = "adddgs_tag";
							VolleyRequest.RequestPost(this, "https://api.clinic.example/YCYL/app/diagnosis/add",
									adddgs_tag, adddgeobj,
									new VolleyInterface(this, VolleyInterface.listener,
											VolleyInterface.errorListener) {
										@Override
										public void onMySuccess(JSONObject result) {
											LoadingDialogUtils.dissloadingdialog();
											MLog.d(TAG, "adddgeresult+" + result.toString());
											DtReturnMsg msg = new Gson().fromJson(
													result.toString(), DtReturnMsg.class);
											// The activity closes only on status "1"; any other
											// reply dismisses the dialog and leaves the screen
											// open.
											if ((msg != null)
													&& "1".equals(msg.getStatus())) {
												ToastUtils.show(VideoChitchatActivity.this, "提交成功");
												VideoChitchatActivity.this.finish();
											}
										}
										@Override
										public void onMyError(VolleyError error) {
											LoadingDialogUtils.dissloadingdialog();
											ToastUtils.show(VideoChitchatActivity.this, "连接服务器异常");
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			} else {
				ToastUtils.show(mContext, "请对病人给出意见");
			}
		} else {
				VideoCallHelper.releaseCall();
				finish();
				SharedPreferencesUtils.putInt(mContext, "isfirstandsucceed", 2);
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Empty on purpose, so the back key does nothing and the screen is left only through hang-up
	 * or a failed call.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

	@Override
	public void onProgress(String id, int progress,int totalLength) {

	}

	@Override
	public void onSendMessageComplete(ECError error, ECMessage msg) {
		// A null message is ignored.
		if (msg == null) {
			return;
		}
		if (msg.getType() == ECMessage.Type.VOICE) {

		}
	}

	
	
	/**计算摄像头分辨率索引*/
    public void comportCapbilityIndex(CameraCapability[] caps) {
        if(caps != null) {
            int[] pixel = new int[caps.length];
            int[] _pixel = new int[caps.length];
            for(CameraCapability cap : caps) {
                if(cap.index < pixel.length) pixel[cap.index] = cap.width * cap.height;
            }
            
            System.arraycopy(pixel, 0, _pixel, 0, caps.length);
            Arrays.sort(_pixel);
            for (int i = 0; i < caps.length; i++) {
                if(pixel[i] == 352 * 288 || pixel[i] == _pixel[0]) {
                    mCameraCapbilityIndex = i;
                    break;
                }
            }
        }
    }
	@Override
	public void callSuccess() {
		 
	}
	@Override
	public void callFail() {
	}
	@Override
	public void onVideoRatioChanged(VideoRatio videoratio) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Diagnosis results send a "医生意见" chat line of names separated by three spaces and keep
		// the ids and names. Prescription results send a "处理措施" line of comma-joined drug names
		// and keep rcplist for submission.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DGSRESCODE:
			if (data != null) {
				dealist = data.getStringArrayListExtra("dgsdata");
				if (dealist != null) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < dealist.size(); i++) {
						sb.append(dealist.get(i) + "   ");
					}
					if (!TextUtils.isEmpty(sb.toString())) {
						YTXIMChattingHelper.sendECMessage(mContext, "医生意见 : "
								+ sb.toString(), mVoipAcount, voip_acount);
					}
				}
				idlist = data.getStringArrayListExtra("idlist");
				dgsString = data.getStringExtra("dgsString");
				dgsCus = data.getStringExtra("dgsCus");
				MLog.e(TAG, "dgstsing++"+dgsString+"=="+dgsCus);
			}
			// Checked outside the data test, so when the picker returns no data, deseaId is
			// rebuilt from the earlier idlist.
			if (idlist != null) {
				StringBuffer sb1 = new StringBuffer();
				for (int j = 0; j < idlist.size(); j++) {
					sb1.append(idlist.get(j) + ",");
				}
				deseaId = sb1.toString();
				MLog.e(TAG,deseaId);
			}
			break;
		case RCPRESCODE:
			if (data != null) {
				rcplist = data.getParcelableArrayListExtra("rcpdata");
				if (rcplist != null) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < rcplist.size(); i++) {
						sb.append(rcplist.get(i).getMdName() + ",");
					}
					if (!TextUtils.isEmpty(sb.toString())) {
						YTXIMChattingHelper.sendECMessage(mContext, "处理措施 : "
								+ sb.toString(), mVoipAcount, voip_acount);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	private View mFloatLayout;
	@SuppressLint("InflateParams") 
	private void createFloatView(SurfaceView localVideoView, RelativeLayout localBtns) {
		wmParams = new WindowManager.LayoutParams();
		// 获取WindowManager服务
		mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		// 更改窗口显示效果，窗口底层“不可获取焦点”
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;       // 设置图片格式，效果为背景透明
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;  //左上角对齐
		wmParams.x = 0;
		wmParams.y = 152;
		wmParams.width = (int) (100*density);   //设置小View的大小
		wmParams.height = (int) (140*density);
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		mFloatLayout =locallayout;
		mFloatView = localVideoView;
		// 添加mFloatLayout
		mWindowManager.addView(mFloatLayout, wmParams);
		// Measuring with UNSPECIFIED gives the layout's natural size, which the drag code uses to
		// centre the window under the finger.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mFloatLayout.setOnTouchListener(new View.OnTouchListener() {

			boolean isClick;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN clears isClick. MOVE centres the window on the finger, 75px higher, and
				// sets isClick so the drag is consumed; a plain tap returns false. Example: raw
				// (300,500) with a measured 200×280 gives x = 200 and y = 500 − 140 − 75 = 285.
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isClick = false;
					break;

				case MotionEvent.ACTION_MOVE:
					isClick = true;
					wmParams.x = (int) event.getRawX() - mFloatLayout.getMeasuredWidth() / 2;
					wmParams.y = (int) event.getRawY() - mFloatLayout.getMeasuredHeight() / 2 - 75;
					mWindowManager.updateViewLayout(mFloatLayout, wmParams);
					break;

				case MotionEvent.ACTION_UP:
					break;

				default:
					return false;
				}
				return isClick;
			}
		});
	}

}
