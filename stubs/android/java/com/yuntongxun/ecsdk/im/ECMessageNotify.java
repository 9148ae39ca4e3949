// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): a message notice.
package com.yuntongxun.ecsdk.im;

public class ECMessageNotify {
}
