// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): sending chat messages; each send completes.
package com.yuntongxun.ecsdk;

public class ECChatManager {
	public interface OnSendMessageListener {
		void onSendMessageComplete(ECError error, ECMessage message);

		void onProgress(String msgId, int progress, int total);
	}

	public interface OnDownloadMessageListener {
		void onDownloadMessageComplete(ECError error, ECMessage message);

		void onProgress(String msgId, int progress, int total);
	}

	public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
		ECDevice.post(() -> {
			message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
			if (listener != null) listener.onSendMessageComplete(new ECError(200), message);
		});
	}
}
