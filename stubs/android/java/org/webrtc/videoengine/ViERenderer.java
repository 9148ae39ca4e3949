// Stand-in for the video renderer shipped with the cloud IM/VoIP SDK (service not rebuilt): the local preview surface.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
	public static SurfaceView CreateLocalRenderer(Context context) {
		return new SurfaceView(context);
	}
}
