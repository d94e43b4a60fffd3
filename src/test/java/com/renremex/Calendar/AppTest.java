package com.renremex.Calendar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.UpdateServer;
import standin.WeatherService;

/** The app's setting as ./start gives it: the card mounted, the stand-in servers on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final File CACHE = new File("/sdcard/ZangliCalendar/cache");
	static final File UPDATES = new File("target/test-updates");
	private static HttpServer weather, update;

	@BeforeClass
	public static void servers() throws Exception {
		weather = WeatherService.start(0);
		UPDATES.mkdirs();
		update = UpdateServer.start(0, UPDATES);
		System.setProperty("zangli.weather.url", "http://127.0.0.1:" + weather.getAddress().getPort() + "/WeatherWebService.asmx");
		System.setProperty("zangli.update.url", "http://127.0.0.1:" + update.getAddress().getPort() + "/");
	}

	@AfterClass
	public static void stop() {
		weather.stop(0);
		update.stop(0);
	}

	@Before
	public void card() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (File dir : new File[] { CACHE, UPDATES }) {
			for (File file : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
				file.delete();
			}
		}
	}

	/** Runs the main looper until the app's background work has led to done. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A press at (x0, y0) moved to (x1, y1) in 50 ms and released, sent to the window: a tap or a fling. */
	static void touch(View root, float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** A tap in the middle of the view, sent to its window as a finger would. */
	static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		touch(view.getRootView(), x, y, x, y);
	}

	/** A horizontal or vertical finger movement of (dx, dy), sent to the activity's window. */
	static void fling(Activity activity, float dx, float dy) {
		View decor = activity.getWindow().getDecorView();
		float x = decor.getWidth() / 2f - dx / 2, y = decor.getHeight() * 0.6f - dy / 2;
		touch(decor, x, y, x + dx, y + dy);
	}
}
