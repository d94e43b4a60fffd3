// Stand-in for the WAPS ads, offers and push SDK, which no registry serves: it has no server, so
// it holds no configuration, pushes nothing and shows a notice in place of the offers wall.
package com.waps;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class AppConnect {
	private static AppConnect instance;

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	/** No configuration is served to the stand-in. */
	public String getConfig(String key) {
		return null;
	}

	public void pushMessage(String title, String content, String url) {
		Log.i("AppConnect", "push not sent: " + title);
	}

	public void showOffers(Context context) {
		Toast.makeText(context, "更多应用：广告服务的替身，没有可推荐的应用", Toast.LENGTH_LONG).show();
	}

	@Override
	public void finalize() {
		instance = null;
	}
}
