// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): the receiver of chat messages.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

public interface OnChatReceiveListener {
	void OnReceivedMessage(ECMessage msg);

	void onOfflineMessageCount(int count);

	int onGetOfflineMessage();

	void onReceiveOfflineMessage(List<ECMessage> msgs);

	void onReceiveOfflineMessageCompletion();

	void onServicePersonVersion(int version);

	void onReceiveDeskMessage(ECMessage msg);

	void onSoftVersion(String version, int size);

	void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage msg);

	void onReceiveMessageNotify(ECMessageNotify notify);
}
