/*
 * Places an outgoing video call through the ECDevice VoIP managers and relays the call's progress
 * to the screen. makeCall stores the context, handler and remote SurfaceView in static fields,
 * registers the singleton as call listener, starts the call and builds the local camera preview.
 * The SDK then calls onCallEvents, which turns each state into a Handler message and, on release,
 * reports success or failure through CallStateCallBack. The ifCallSuccess flag links the two:
 * makeCall resets it and a FAILED event clears it. releaseCall ends the call whose id makeCall
 * recorded.
 */
package com.raldenex.ytx;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.raldenex.R;
import com.raldenex.uitils.MLog;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;

import org.webrtc.videoengine.ViERenderer;

public class VideoCallHelper implements ECVoIPCallManager.OnVoIPListener {
	private static final String TAG = "VideoCallHelper";
	private static Context mContext;
	public static VideoCallHelper instance;
	private static Handler handler1;
	private ECVoIPCallManager mCallInterface;
	private ECVoIPSetupManager mCallSetInterface;
	/** 当前通话的唯一标识，用于释放通话 */
	private static String mCurrentCallId;
	private static SurfaceView local_view;
	public static boolean ifCallSuccess = true;

	private static SurfaceView sfview;
	private CallStateCallBack mCallBack;

	public static synchronized VideoCallHelper getInstance() {
		if (instance == null) {
			instance = new VideoCallHelper();
		}
		return instance;
	}

	/**
	 * surfaceView shows the remote video, and the returned view is the local preview. The handler
	 * stored here is the one onCallEvents posts every state message to.
	 */
	public static SurfaceView makeCall(Context context, SurfaceView surfaceView,
			RelativeLayout ll_btns, String voipAccount,Handler handler) {
		mContext = context;
		handler1 = handler;
		sfview = surfaceView;
		// Each call counts as a success until it fails.
		ifCallSuccess = true;
		// At this point no local view exists yet, since setLocalView creates it below. The second
		// setVideoView call, made after setLocalView, binds both views.
		ECDevice.getECVoIPSetupManager().setVideoView(surfaceView, null);
		MLog.e(TAG,  "-------------" + ECDevice.isInitialized());
		getInstance().mCallInterface = ECDevice.getECVoIPCallManager();
		getInstance().mCallSetInterface = ECDevice.getECVoIPSetupManager();
		getInstance().mCallInterface.setOnVoIPCallListener(getInstance());

		// The id is kept statically so releaseCall can end this call; a later makeCall overwrites
		// it.
		mCurrentCallId = ECDevice.getECVoIPCallManager().makeCall(ECVoIPCallManager.CallType.VIDEO,
				voipAccount);
		System.out.println("===========mCurrentCallId=====" + mCurrentCallId);
		setLocalView(context, ll_btns);

		ECDevice.getECVoIPSetupManager().setVideoView(surfaceView, local_view);
		return local_view;
	}

	/**
	 * 更新本地摄像头数据
	 */
	public static void setLocalView(Context context, RelativeLayout r) {
		// Each call builds a fresh local renderer and replaces whatever local_view held before.
		local_view = ViERenderer.CreateLocalRenderer(context);
		// setZOrderOnTop keeps the preview surface drawn above the remote SurfaceView.
		local_view.setZOrderOnTop(true);
		// The container is cleared first so repeated calls leave only one preview in it.
		r.removeAllViews();
		r.setBackgroundColor(context.getResources().getColor(R.color.white));

		r.addView(local_view);
	}

	/**
	 * This method and showLocalview only toggle visibility, so makeCall must already have created
	 * local_view.
	 */
	public static void iniLocalview() {
		local_view.setVisibility(View.INVISIBLE);
	}

	public static void showLocalview() {
		local_view.setVisibility(View.VISIBLE);
	}

	/**
	 * 释放通话资源
	 */
	public static void releaseCall() {
		// The managers and listener are set again before releasing, so the release events still
		// reach this singleton's onCallEvents.
		getInstance().mCallInterface = ECDevice.getECVoIPCallManager();
		getInstance().mCallSetInterface = ECDevice.getECVoIPSetupManager();
		getInstance().mCallInterface.setOnVoIPCallListener(getInstance());
		// 在开始通话成功后产生 通话实体之后才能释放
		if (!TextUtils.isEmpty(mCurrentCallId)) {
			getInstance().mCallInterface.releaseCall(mCurrentCallId);
		}
	}

	/**
	 * 通话状态变化，通知界面
	 */
	@Override
	public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
		if (voipCall == null) {
			Log.e("TAG", "handle call event error , voipCall null");
			return;
		}

		// The what codes are PROCEEDING 0, ALERTING 111, ANSWERED 222, FAILED 333 and RELEASED
		// 444. The handler given to makeCall has to switch on these same values.
		switch (voipCall.callState) {
		case ECCALL_PROCEEDING:

			Log.w(TAG, "呼叫中");
			Message msgp = Message.obtain();
			msgp.what = 0;
			handler1.sendMessage(msgp);

			break;
		case ECCALL_ALERTING:

			Log.w(TAG, "对方振铃");
			Message msgs = Message.obtain();
			msgs.what = 111;
			handler1.sendMessage(msgs);

			break;
		case ECCALL_ANSWERED:

			Log.w(TAG, "对方应答");
			Message msgc = Message.obtain();
			msgc.what = 222;
			handler1.sendMessage(msgc);

			break;
		case ECCALL_FAILED:

			Log.w(TAG, "呼叫失败");
			// Clearing the flag here is what makes the later RELEASED event report callFail.
			ifCallSuccess=false;
			Message msgf = Message.obtain();
			msgf.what = 333;
			handler1.sendMessage(msgf);

			break;

		case ECCALL_RELEASED:

			Log.w(TAG, "结束当前通话");
			Message msgr = Message.obtain();
			msgr.what = 444;
			handler1.sendMessage(msgr);
			// Only a FAILED event turns the flag off. For example, PROCEEDING, ALERTING, RELEASED
			// gives callSuccess, while PROCEEDING, FAILED, RELEASED gives callFail.
			if(ifCallSuccess){
				mCallBack.callSuccess();
			}else{
				mCallBack.callFail();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * DTMF事件监听
	 */
	@Override
	public void onDtmfReceived(String callid, char dtmf) {

	}

	/**
	 * 视频比例改变回调
	 */
	@Override
	public void onVideoRatioChanged(VideoRatio videoratio) {
		// Nothing happens until makeCall has set sfview. After that, the remote surface buffer is
		// resized to the stream's reported size, e.g. 640 by 480, and the ratio is forwarded to
		// the callback.
		if (sfview != null && videoratio != null) {
			MLog.e(TAG, "------------==" + videoratio.getWidth() + "--"
					+ videoratio.getHeight());
			sfview.getHolder().setFixedSize(videoratio.getWidth(),
					videoratio.getHeight());
			mCallBack.onVideoRatioChanged(videoratio);
		}
	}

	/**
	 * 更改通话类型请求
	 */
	@Override
	public void onSwitchCallMediaTypeRequest(String callid,
			ECVoIPCallManager.CallType calltype) {

	}

	/**
	 * 更改通话类型响应
	 */
	@Override
	public void onSwitchCallMediaTypeResponse(String callid,
			ECVoIPCallManager.CallType calltype) {

	}

	/**
	 * The callback is used on RELEASED and on ratio changes, so it should be set before a call
	 * starts.
	 */
	public void setCallStateCallBack(CallStateCallBack mCallBack){
		this.mCallBack = mCallBack;
	}
	
	public interface CallStateCallBack{
		void onVideoRatioChanged(VideoRatio videoratio);
		
		void callSuccess();
		
		void callFail();
	}

}
