// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): the common type of message bodies.
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}
