// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): a voice message body.
package com.yuntongxun.ecsdk.im;

public class ECVoiceMessageBody extends ECFileMessageBody {
}
