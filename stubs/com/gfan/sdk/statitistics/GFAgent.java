// Stand-in for the GFan analytics SDK, which no registry serves: the screens report their resume
// and pause here; it only logs them and sends nothing anywhere.
package com.gfan.sdk.statitistics;

import android.content.Context;
import android.util.Log;

public class GFAgent {
	public static void onResume(Context context) {
		Log.i("GFAgent", "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("GFAgent", "pause " + context.getClass().getSimpleName());
	}
}
