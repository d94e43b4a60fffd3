/*
 * Checks a web server for a newer release of the app and, if the user agrees, downloads it and
 * opens it for installation. check fetches the published package name on a background thread and
 * posts it to the main thread. There, answer parses the version out of the name, compares it with
 * the installed versionName through isNewer and offers a dialog. download then streams the file on
 * a second thread and posts progress, then the install intent or a failure toast, back through
 * mHandler, sharing only the cancelled flag with the dialog.
 */
package com.renremex.Calendar.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renremex.Calendar.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server (system property zangli.update.url) for the newest release: "latest"
 * answers its package name, ZangliCalendar_v&lt;version&gt;.apk, and the name serves the package.
 * A version newer than the app's own is offered; accepted, it is downloaded into
 * /sdcard/ZangliCalendar/ and its installation started.
 */
public class UpdateManager {
	/**
	 * Downloads are saved here under the exact name the server published, so fetching the same
	 * release again overwrites the earlier copy.
	 */
	private static final String SAVE_DIR = "/sdcard/ZangliCalendar/";
	/** Cleared by the automatic check's 不再提醒 for the rest of the run. */
	private static boolean alwayRemind = true;

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Read once per instance, so a changed property only affects managers built afterwards. Paths
	 * are appended with no separator, so the value must end with a slash.
	 */
	private String serverUrl = System.getProperty("zangli.update.url", "http://update.example/zangli/");
	private ProgressBar mProgress;
	/**
	 * Written by the cancel button on the main thread and polled by the download loop, hence
	 * volatile.
	 */
	private volatile boolean cancelled = false;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public static boolean getAlwayRemind() {
		return alwayRemind;
	}

	/** The manual check: also says when the app is up to date or the server can't be reached. */
	public void checkUpdateInfo() {
		check(true);
	}

	/** The automatic check: speaks only when there is a newer version. */
	public void checkUpdate() {
		check(false);
	}

	private void check(final boolean manual) {
		new Thread(new Runnable() {
			public void run() {
				String latest;
				// Only a 404 means nothing is published. Other error codes make getInputStream
				// throw and land in the catch like a refused connection, so null means unreachable
				// and "" means no release.
				try {
					HttpURLConnection connection = open("latest");
					// 404: nothing is published, so there is nothing newer
					latest = connection.getResponseCode() == 404 ? "" : new String(read(connection), "UTF-8").trim();
				} catch (IOException e) {
					latest = null;
				}
				final String name = latest;
				mHandler.post(new Runnable() {
					public void run() {
						answer(manual, name);
					}
				});
			}
		}).start();
	}

	private void answer(boolean manual, final String name) {
		if (name == null) {
			if (manual) {
				Toast.makeText(mContext, "无法连接更新服务器，请稍后再试！", Toast.LENGTH_LONG).show();
			}
			return;
		}
		// nothing published counts as version 0, never newer
		String version = name.isEmpty() ? "0" : name.substring(name.indexOf("v") + 1, name.indexOf(".apk"));
		if (!isNewer(version, currentVersion())) {
			if (manual) {
				Toast.makeText(mContext, "当前已是最新版本！", Toast.LENGTH_LONG).show();
			}
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("发现新版本 v" + version + "，是否下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(name);
					}
				}).setNegativeButton("以后再说", null);
		// Only the automatic check offers to stop reminders. The flag is static, so it holds for
		// every manager until the process ends.
		if (!manual) {
			builder.setNeutralButton("不再提醒", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alwayRemind = false;
				}
			});
		}
		builder.create().show();
	}

	private String currentVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "0";
		}
	}

	/** Compares dotted versions part by part as numbers. */
	private static boolean isNewer(String version, String current) {
		String[] a = version.split("\\."), b = current.split("\\.");
		// Missing parts count as 0, so 2.1 equals 2.1.0. Parts compare as numbers, so 2.1.10 beats
		// 2.1.9 (10 > 9), where text order would say the opposite; equal versions return false.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private void download(final String name) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.progress);
		// Cleared before the dialog shows, so a cancel from an earlier download does not stop this
		// one.
		cancelled = false;
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("正在下载 " + name).setView(view)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelled = true;
					}
				}).create();
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				final File file = new File(SAVE_DIR, name);
				boolean done = false;
				try {
					HttpURLConnection connection = open(name);
					// This is -1 when the server sends no length; progress then stays at 0 while
					// the bytes are still saved.
					final int total = connection.getContentLength();
					// Made before the output stream opens, since FileOutputStream fails when the
					// parent directory is missing.
					file.getParentFile().mkdirs();
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						int count = 0;
						for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
							count += n;
							// Multiplied as a long so counts over about 21 MB cannot overflow;
							// 50,000 of 100,000 bytes gives 5,000,000 / 100,000 = 50.
							final int percent = total > 0 ? (int) (count * 100L / total) : 0;
							mHandler.post(new Runnable() {
								public void run() {
									mProgress.setProgress(percent);
								}
							});
						}
					}
					// True only when the loop ended at end of stream. A cancelled or failed
					// download leaves it false, and the partial file is deleted below.
					done = !cancelled;
				} catch (IOException e) {
					System.out.println("下载更新失败：" + e);
				}
				if (!done) {
					file.delete();
				}
				final boolean ok = done;
				mHandler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						if (ok) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// The context need not be an activity, and starting an activity from a
							// non-activity context needs a new task.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(install);
						} else if (!cancelled) {
							Toast.makeText(mContext, "下载更新失败！", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}

	private HttpURLConnection open(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
		// Past these limits the call throws IOException, which the check reports as an unreachable
		// server and the download as a failure.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		return connection;
	}

	private static byte[] read(HttpURLConnection connection) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
		}
		return bytes.toByteArray();
	}
}
