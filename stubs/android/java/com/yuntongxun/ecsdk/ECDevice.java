// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): init, login, calls and chat played locally; events reach the app's listeners on the main thread.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ECDevice {
	public enum ECConnectState { CONNECT_FAILED, CONNECTING, CONNECT_SUCCESS }

	public interface InitListener {
		void onInitialized();

		void onError(Exception exception);
	}

	public interface OnECDeviceConnectListener {
		void onConnect();

		void onDisconnect(ECError error);

		void onConnectState(ECConnectState state, ECError error);
	}

	public interface OnLogoutListener {
		void onLogout();
	}

	private static ECVoIPSetupManager setupManager;
	private static ECVoIPCallManager callManager;
	private static ECChatManager chatManager;
	private static ECInitParams params;

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static boolean isInitialized() {
		return setupManager != null;
	}

	public static void initial(Context context, final InitListener listener) {
		if (setupManager == null) {
			setupManager = new ECVoIPSetupManager();
			callManager = new ECVoIPCallManager();
			chatManager = new ECChatManager();
		}
		// Initialization here never fails, so onError is never called.
		post(listener::onInitialized);
	}

	public static void login(final ECInitParams p) {
		params = p;
		// Reports CONNECT_SUCCESS without checking the parameters or reaching a server, whereas
		// the real SDK connects to its server and can report failure.
		post(() -> {
			if (p.connectListener != null) p.connectListener.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(200));
		});
	}

	public static void logout(final OnLogoutListener listener) {
		params = null;
		post(listener::onLogout);
	}

	public static ECVoIPSetupManager getECVoIPSetupManager() {
		return setupManager;
	}

	public static ECVoIPCallManager getECVoIPCallManager() {
		return callManager;
	}

	public static ECChatManager getECChatManager() {
		return chatManager;
	}

	// Plays the patient: a text from fromVoip reaches the chat listener set at login.
	public static void deliver(String fromVoip, String text) {
		final ECInitParams p = params;
		if (p == null || p.chatListener == null) return;
		final ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setForm(fromVoip);
		msg.setTo(p.userid);
		msg.setSessionId(fromVoip);
		msg.setDirection(ECMessage.Direction.RECEIVE);
		msg.setMsgTime(System.currentTimeMillis());
		msg.setBody(new com.yuntongxun.ecsdk.im.ECTextMessageBody(text));
		post(() -> p.chatListener.OnReceivedMessage(msg));
	}
}
