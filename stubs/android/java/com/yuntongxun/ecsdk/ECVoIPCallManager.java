// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): calls; the patient answers, a call to an empty account fails.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

public class ECVoIPCallManager {
	public enum CallType { VOICE, VIDEO }

	public enum ECCallState { ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_FAILED, ECCALL_RELEASED }

	public static class VoIPCall {
		public String callId;
		public CallType callType;
		public ECCallState callState;
	}

	public interface OnVoIPListener {
		void onCallEvents(VoIPCall call);

		void onDtmfReceived(String callid, char dtmf);

		void onVideoRatioChanged(VideoRatio ratio);

		void onSwitchCallMediaTypeRequest(String callid, CallType type);

		void onSwitchCallMediaTypeResponse(String callid, CallType type);
	}

	private OnVoIPListener listener;
	private String current;
	private int seq;

	public void setOnVoIPCallListener(OnVoIPListener l) {
		listener = l;
	}

	/**
	 * Unlike the real SDK, which waits for the far side, any non-empty account is answered at
	 * once; an empty one fails after proceeding.
	 */
	public String makeCall(CallType type, String voipAccount) {
		String id = "call-" + System.currentTimeMillis() + "-" + (++seq);
		current = id;
		report(id, type, ECCallState.ECCALL_PROCEEDING);
		if (TextUtils.isEmpty(voipAccount)) {
			report(id, type, ECCallState.ECCALL_FAILED);
		} else {
			report(id, type, ECCallState.ECCALL_ALERTING);
			report(id, type, ECCallState.ECCALL_ANSWERED);
		}
		return id;
	}

	public void releaseCall(String callId) {
		if (callId == null || !callId.equals(current)) return;
		current = null;
		report(callId, CallType.VIDEO, ECCallState.ECCALL_RELEASED);
	}

	private void report(final String id, CallType type, ECCallState state) {
		final VoIPCall call = new VoIPCall();
		call.callId = id;
		call.callType = type;
		call.callState = state;
		ECDevice.post(() -> {
			boolean live = id.equals(current) || state == ECCallState.ECCALL_RELEASED;
			if (live && listener != null) listener.onCallEvents(call);
		});
	}
}
