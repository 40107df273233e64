/*
 * Stand-in for the vendor camera SDK's surface renderer (P2P.ViESurfaceRenderer, part of the native
 * SDK binding that cannot be had): only the state the player reads and resets. Pictures reach the
 * screen through GLFrameRenderer; the SDK stand-in records here the width of the stream it sends.
 */
package P2P;

import android.app.Activity;

public class ViESurfaceRenderer {
	public static ViESurfaceRenderer instance = new ViESurfaceRenderer();
	// 1 once the first picture of a stream is out
	public static int _flag = 0;
	// width of the stream shown, 0 when none
	public static int _nWidth = 0;
	// the test picture is sent as H.264, so this stays false
	public static boolean _isH265 = false;

	/** A new player screen: a fresh renderer with nothing shown. */
	public static void ResetSurfaceHolder(Activity act) {
		instance = new ViESurfaceRenderer();
		_flag = 0;
		_nWidth = 0;
	}

	public void clearData() {
		_flag = 0;
		_nWidth = 0;
	}
}
