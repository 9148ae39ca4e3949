/*
 * Sends text and image messages through the ECDevice chat manager, and keeps sent and received
 * messages in one shared static list of ChitchatBean rows. After each change, that list is pushed
 * to VideoChitchatActivity.receiveMsg. Outgoing rows are added with isSend "1" before the SDK send
 * starts. Incoming messages arrive through OnReceivedMessage, which YTXLoginHelper registers on
 * its login parameters, and are added with isSend "0". The singleton holds the chat manager,
 * fetched again whenever it is null, and the send listener handed to every sendMessage call.
 */
package com.raldenex.ytx;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.raldenex.bean.ChitchatBean;
import com.raldenex.uitils.MLog;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * IM 消息收发帮助类
 */
public class YTXIMChattingHelper implements OnChatReceiveListener,
		ECChatManager.OnDownloadMessageListener {
	private static YTXIMChattingHelper instance;
	private ECChatManager mChatManager;
	static Handler handler;
	private String TAG = "YTXIMChattingHelper";

	private YTXIMChattingHelper() {
		mChatManager = ECDevice.getECChatManager();
	}

	/**
	 * The Handler is recreated on every call, not only the first. Handler() binds to the calling
	 * thread's Looper, so this must run on a thread that has one, such as the main thread.
	 */
	public static synchronized YTXIMChattingHelper getInstance() {
		if (instance == null) {
			instance = new YTXIMChattingHelper();
		}
		handler = new Handler();
		return instance;
	}

	/**
	 * This listener is passed to sendMessage by both send methods.
	 */
	public void setOnSendMessageListener(ECChatManager.OnSendMessageListener listener) {
		getInstance().mListener = listener;
	}

	@Override
	public void onProgress(String msgId, int rate, int easeTime) {
	}

	/**
	 * Static, unlike sendImageECMessage. It always returns 0, whether the send was started or only
	 * marked FAILED.
	 */
	public static long sendECMessage(Context context, String text,
			String mVoipAcount, String voip_acount) {
		ChitchatBean info = new ChitchatBean();
		info.setIsSend("1");
		info.setIsImage("0");
		info.setMsg(text);
		info.setTime(new Date().toLocaleString());
		// The row is added and the screen refreshed before sending. The message is listed even
		// when no chat manager exists and it is only marked FAILED.
		list.add(info);
		VideoChitchatActivity.receiveMsg(list);
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setForm(mVoipAcount);
		msg.setMsgTime(System.currentTimeMillis());

		msg.setTo(voip_acount);
		// The session id is set to the recipient's account.
		msg.setSessionId(voip_acount);
		msg.setDirection(ECMessage.Direction.SEND);
		// 创建一个文本消息体，并添加到消息对象中
		ECTextMessageBody msgBody = new ECTextMessageBody(text.toString());
		msg.setBody(msgBody);
		// The manager is looked up again in case ECDevice had none at construction. If it is still
		// null, the message is only marked FAILED locally and nothing is sent.
		if (getInstance().mChatManager == null) {
			getInstance().mChatManager = ECDevice.getECChatManager();
		}
		ECChatManager manager = getInstance().mChatManager;
		if (manager != null) {
			msg.setMsgTime(System.currentTimeMillis());
			manager.sendMessage(msg, getInstance().mListener);
		} else {
			msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
		}
		return 0;
	}

	/**
	 * Follows the same steps as sendECMessage. msg is used as the row text and as the body's file
	 * name, with the extension fixed to jpg. localUrl is used as the row's big-image URL and as
	 * the body's local URL.
	 */
	public long sendImageECMessage(String msg, String localUrl,
			String mCallFromNumber, String mCallToNumber) {
		System.out.println("mCallFromNumber:" + mCallFromNumber
				+ "  mCallToNumber:" + mCallToNumber);
		ChitchatBean info = new ChitchatBean();
		info.setIsSend("1");
		info.setIsImage("1");
		info.setMsg(msg);
		info.setTime(new Date().toLocaleString());
		info.setBigImageUrl(localUrl);
		list.add(info);
		VideoChitchatActivity.receiveMsg(list);
		ECMessage imgMsg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
		imgMsg.setForm(mCallFromNumber);
		imgMsg.setMsgTime(System.currentTimeMillis());
		imgMsg.setTo(mCallToNumber);
		imgMsg.setSessionId(mCallToNumber);
		imgMsg.setDirection(ECMessage.Direction.SEND);
		// 云通讯图片消息体
		ECImageMessageBody mImageBody = new ECImageMessageBody();
		mImageBody.setFileName(msg);
		mImageBody.setFileExt("jpg");
		mImageBody.setLocalUrl(localUrl);
		imgMsg.setBody(mImageBody);
		// 通过消息管理发送消息
		if (getInstance().mChatManager == null) {
			getInstance().mChatManager = ECDevice.getECChatManager();
		}
		ECChatManager manager = getInstance().mChatManager;
		if (manager != null) {
			imgMsg.setMsgTime(System.currentTimeMillis());
			manager.sendMessage(imgMsg, getInstance().mListener);
		} else {
			imgMsg.setMsgStatus(ECMessage.MessageStatus.FAILED);
		}
		return 0;
	}

	/*
	 * 聊天消息列表
	 */
	static List<ChitchatBean> list = new ArrayList<ChitchatBean>();

	/**
	 * Null messages are dropped before they reach postReceiveMessage.
	 */
	@Override
	public void OnReceivedMessage(ECMessage msg) {
		if (msg != null) {
			postReceiveMessage(msg);
		}
	}

	/**
	 * Synchronized so that concurrent receive callbacks add to list one at a time.
	 */
	private synchronized void postReceiveMessage(ECMessage msg) {
		ECMessage.Type type = msg.getType();
		System.out.println("===========================================");
		// A text message adds a row with the message text, and the list is always pushed to the
		// screen.
		if (type == ECMessage.Type.TXT) {
			ECTextMessageBody textMessageBody = (ECTextMessageBody) msg
					.getBody();
			System.out.println("=====textMessageBody.toString()====="
					+ textMessageBody.getMessage());
			MLog.e(TAG,  textMessageBody
					.getMessage());
			ChitchatBean info = new ChitchatBean();
			info.setMsg(textMessageBody.getMessage());
			info.setIsSend("0");
			info.setIsImage("0");
			info.setTime(new Date().toLocaleString());
			list.add(info);
		} else {
			String mRemoteUrl = null;
			String thumbnailUrl = null;
			// FILE and VOICE only read the remote URL and add no row. When that URL is set, the
			// unchanged list is pushed to the screen again.
			if (type == ECMessage.Type.FILE) {
				ECFileMessageBody fileMsgBody = (ECFileMessageBody) msg
						.getBody();
				mRemoteUrl = fileMsgBody.getRemoteUrl();
			} else if (type == ECMessage.Type.IMAGE) {
				ECImageMessageBody imageMsgBody = (ECImageMessageBody) msg
						.getBody();
				thumbnailUrl = imageMsgBody.getThumbnailFileUrl();
				mRemoteUrl = imageMsgBody.getRemoteUrl();
				// The image row is added before the URL check. An image with an empty remote URL
				// therefore stays in list and appears with the next refresh, just not immediately.
				ChitchatBean info = new ChitchatBean();
				info.setThumbnailImageUrl(thumbnailUrl);
				info.setIsImage("1");
				info.setBigImageUrl(mRemoteUrl);
				info.setIsSend("0");
				info.setTime(new Date().toLocaleString());
				list.add(info);
			} else if (type == ECMessage.Type.VOICE) {
				ECVoiceMessageBody voiceMsgBody = (ECVoiceMessageBody) msg
						.getBody();
				mRemoteUrl = voiceMsgBody.getRemoteUrl();
			} else {
				Log.e("ECSDK_Demo", "Can't handle msgType="
						+ type.name() + " , then ignore.");
				return;
			}
			// 没有下载地址时不刷新界面
			if (TextUtils.isEmpty(mRemoteUrl)) {
				return;
			}
		}
		
		// The whole list is passed each time, not only the new row.
		VideoChitchatActivity.receiveMsg(list);
	}

	@Override
	public void onOfflineMessageCount(int count) {

	}

	@Override
	public int onGetOfflineMessage() {
		return -1;
	}

	@Override
	public void onReceiveOfflineMessage(List<ECMessage> msgs) {

	}

	@Override
	public void onReceiveOfflineMessageCompletion() {

	}

	@Override
	public void onServicePersonVersion(int version) {

	}

	@Override
	public void onReceiveDeskMessage(ECMessage msg) {

	}

	@Override
	public void onSoftVersion(String version, int size) {

	}

	private ECChatManager.OnSendMessageListener mListener;

	private OnMessageReportCallback mOnMessageReportCallback;

	public static void setOnMessageReportCallback(
			OnMessageReportCallback onMessageReportCallback) {
		getInstance().mOnMessageReportCallback = onMessageReportCallback;
	}

	@Override
	public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage msg) {

	}

	@Override
	public void onReceiveMessageNotify(ECMessageNotify arg0) {

	}

	@Override
	public void onDownloadMessageComplete(ECError error, ECMessage message) {

	}

	/**
	 * 本地消息发送报告回调接口
	 */
	public interface OnMessageReportCallback {

		/**
		 * 本地消息发送报告回调接口
		 */
		void onMessageReport(ECError error, ECMessage msg);

		void onPushMessage(String sessionId, List<ECMessage> msgs);
	}

}
