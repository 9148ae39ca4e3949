// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): a group notice.
package com.yuntongxun.ecsdk.im.group;

public class ECGroupNoticeMessage {
}
