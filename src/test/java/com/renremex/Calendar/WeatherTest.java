/*
 * Robolectric tests of the WeatherSearch screen: showing the cached forecast, opening the picker
 * when there is no cache, picking and fetching a city, failed refreshes, the day panels' popups,
 * the ways back to the calendar, a download that outlives its screen, the offers toast, the update
 * offer, and weekday names. Each test builds fresh activities with open and reads views with the
 * text helpers. The saved city goes through ZangliDb, which defaultCity writes before an activity
 * is opened. Tests that point the zangli.weather.url system property elsewhere put the old value
 * back in a finally block.
 */
package com.renremex.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.renremex.Calendar.activity.WeatherSearch;
import com.renremex.Calendar.activity.ZangliActivity;
import com.renremex.Calendar.bean.Day;
import com.renremex.Calendar.db.ZangliDb;
import com.renremex.Calendar.utils.DiskCacheUtil;
import com.renremex.Calendar.utils.UpdateManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WeatherService;

public class WeatherTest extends AppTest {
	/**
	 * Builds a new WeatherSearch without an intent and takes it through create, start and resume.
	 */
	private static WeatherSearch open() {
		return Robolectric.buildActivity(WeatherSearch.class).setup().get();
	}

	/**
	 * Fails with a ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Stores a city name with its province and city spinner positions. It must run before open, so
	 * that the screen reads them when it is created.
	 */
	private static void defaultCity(String city, int province, int index) {
		ZangliDb db = new ZangliDb(RuntimeEnvironment.getApplication());
		db.saveDefaultCity(city);
		db.saveProvincesIndex(province);
		db.saveCityIndex(index);
	}

	/**
	 * Opening shows the cached 北京 forecast without any dialog, as the final assertNull checks.
	 */
	@Test
	public void opensTheCachedForecastOfBeijing() {
		WeatherSearch activity = open();
		assertEquals("北京", text(activity, R.id.place));
		assertEquals("8℃/15℃", text(activity, R.id.wendu));
		assertEquals("多云转阵雨", text(activity, R.id.tianqi));
		assertEquals("风向/风力：东南风 4级", text(activity, R.id.fenli));
		assertEquals("湿度：50%", text(activity, R.id.shidu));
		assertEquals("气温：12℃", text(activity, R.id.averate_qiwen));
		View day1 = activity.findViewById(R.id.include_day1);
		assertEquals("3月22日", text(day1, R.id.date_oneday));
		assertEquals("6℃/10℃", text(day1, R.id.qiwen_oneday));
		assertEquals("东北风4-5级", text(day1, R.id.fenli_oneday));
		ImageView icon = (ImageView) day1.findViewById(R.id.tianqi_oneday);
		// The icon is checked through the drawable resource its background was created from, not
		// through its pixels.
		assertEquals(R.drawable.w8, shadowOf(icon.getBackground()).getCreatedFromResId());
		assertEquals("西北风4-5级", text(activity.findViewById(R.id.include_day2), R.id.fenli_oneday));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noCacheOpensThePickerAtTheSavedPlace() throws Exception {
		// Province index 1 and city index 1 are expected to come back as 西藏 and 日喀则. The city is
		// awaited because the cities spinner is filled only after the province is selected.
		defaultCity("日喀则", 1, 1);
		open();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picker.isShowing());
		Spinner provinces = (Spinner) picker.findViewById(R.id.provinces);
		Spinner cities = (Spinner) picker.findViewById(R.id.cities);
		assertEquals("西藏", provinces.getSelectedItem());
		until(() -> "日喀则".equals(cities.getSelectedItem()));
	}

	@Test
	public void pickedCityIsSavedFetchedCachedAndShown() throws Exception {
		WeatherSearch activity = open();
		// Menu item 0 opens the picker.
		shadowOf(activity).clickMenuItem(0);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		Spinner provinces = (Spinner) picker.findViewById(R.id.provinces);
		Spinner cities = (Spinner) picker.findViewById(R.id.cities);
		// Selects province 1 and waits for its city list, whose first entry is 拉萨. It then picks
		// index 3, which the test expects to be 林芝, and waits until that index is saved before
		// confirming.
		provinces.setSelection(1);
		until(() -> "拉萨".equals(cities.getSelectedItem()));
		cities.setSelection(3);
		until(() -> new ZangliDb(activity).getCityIndex() == 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> ShadowToast.showedToast("刷新成功！"));
		assertEquals("林芝", new ZangliDb(activity).getDefaultCity());
		assertEquals("林芝", text(activity, R.id.place));
		// The first day panel shows tomorrow's date, for example "3月22日" on March 21.
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		assertEquals(tomorrow.getMonthValue() + "月" + tomorrow.getDayOfMonth() + "日",
				text(activity.findViewById(R.id.include_day1), R.id.date_oneday));
		String cache = DiskCacheUtil.readFile(new File(CACHE, "林芝.txt").getPath());
		// 7 header strings plus five days of 5 strings each give 32. The first string is "province
		// city".
		assertEquals(32, DiskCacheUtil.string2list(cache).size());
		assertEquals("西藏 林芝", DiskCacheUtil.string2list(cache).get(0));
	}

	@Test
	public void failedRefreshToastsTheReasonAndKeepsTheCache() throws Exception {
		WeatherSearch activity = open();
		// Port 1 on loopback is expected to refuse the connection, so the refresh from menu item 1
		// fails. The old URL is put back even if the wait fails.
		String url = System.getProperty("zangli.weather.url");
		System.setProperty("zangli.weather.url", "http://127.0.0.1:1/WeatherWebService.asmx");
		try {
			shadowOf(activity).clickMenuItem(1);
			until(() -> ShadowToast.showedToast("刷新天气失败"));
		} finally {
			System.setProperty("zangli.weather.url", url);
		}
		assertFalse(ShadowToast.showedToast("刷新成功！"));
		assertEquals("北京", text(activity, R.id.place));

		// 火星 is not among the picker's cities, so the service answers with an error. The 北京 cache
		// is copied under that name so the screen opens normally; the failure toast must name the
		// city, and the cached 北京 forecast must stay on screen.
		defaultCity("火星", 0, 0);
		Files.copy(new File(CACHE, "北京.txt").toPath(), new File(CACHE, "火星.txt").toPath());
		WeatherSearch unknown = open();
		shadowOf(unknown).clickMenuItem(1);
		until(() -> ShadowToast.getTextOfLatestToast().contains("火星"));
		assertEquals("北京", text(unknown, R.id.place));
	}

	@Test
	public void tappedPanelShowsItsDetailOrAToastWithoutForecast() throws Exception {
		WeatherSearch activity = open();
		// Tapping the second day panel shows its popup. The detail text joins range, wind and
		// weather without separators, and the close button dismisses the popup.
		tap(activity.findViewById(R.id.include_day2));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertEquals("3月23日", text(content, R.id.date_pop));
		assertEquals("温度范围：2℃/12℃风向：西北风4-5级天气情况：阴转晴", text(content, R.id.xiangqing_day_pop));
		content.findViewById(R.id.close).performClick();
		assertFalse(popup.isShowing());

		// 拉萨 has no cache file, so the picker opens (and is dismissed here). Tapping today's panel
		// then only gives the failure toast.
		defaultCity("拉萨", 1, 0);
		WeatherSearch empty = open();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tap(empty.findViewById(R.id.today_relativeLayout));
		assertEquals("刷新天气数据失败！请24小时后再试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuFlingOrBackGoBackToTheCalendar() throws Exception {
		// Menu item 2 leaves with slide_up_in, and a 200 px fling leaves with in_from_left. The
		// back key first asks for confirmation: the screen is not finishing until the negative
		// button is pressed.
		WeatherSearch byMenu = open();
		shadowOf(byMenu).clickMenuItem(2);
		assertBackToCalendar(byMenu);
		assertEquals(R.anim.slide_up_in, shadowOf(byMenu).getPendingTransitionEnterAnimationResourceId());
		WeatherSearch byFling = open();
		fling(byFling, 200, 0);
		assertBackToCalendar(byFling);
		assertEquals(R.anim.in_from_left, shadowOf(byFling).getPendingTransitionEnterAnimationResourceId());
		WeatherSearch byBack = open();
		byBack.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		byBack.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(byBack.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(byBack::isFinishing);
		assertBackToCalendar(byBack);

		WeatherSearch closing = open();
		// The positive button of the same confirmation finishes the screen without starting any
		// activity.
		closing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(closing::isFinishing);
		assertNull(shadowOf(closing).getNextStartedActivity());
	}

	/**
	 * Checks that the next started intent names ZangliActivity and that the screen is finishing.
	 */
	private static void assertBackToCalendar(Activity activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZangliActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadKeepsItsCityAndEndsQuietlyOnceTheScreenIsGone() throws Exception {
		String url = System.getProperty("zangli.weather.url");
		// The handler releases asked when a request arrives and then blocks on answer before
		// replying through WeatherService. The test thus decides when each reply is sent. Port 0
		// lets the system pick a free port.
		Semaphore asked = new Semaphore(0), answer = new Semaphore(0);
		HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		held.createContext("/", exchange -> {
			asked.release();
			answer.acquireUninterruptibly();
			WeatherService.handle(exchange);
		});
		held.start();
		System.setProperty("zangli.weather.url", "http://127.0.0.1:" + held.getAddress().getPort() + "/WeatherWebService.asmx");
		File beijing = new File(CACHE, "北京.txt");
		try {
			// A refresh is left waiting while its screen is destroyed and the 北京 cache deleted.
			// Once released, the download still writes 北京.txt again, but after the looper runs no
			// success toast may appear.
			ActivityController<WeatherSearch> closed = Robolectric.buildActivity(WeatherSearch.class).setup();
			shadowOf(closed.get()).clickMenuItem(1);
			assertTrue(asked.tryAcquire(5, TimeUnit.SECONDS));
			closed.pause().stop().destroy();
			beijing.delete();
			answer.release();
			until(beijing::exists);
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(ShadowToast.showedToast("刷新成功！"));

			// A second refresh is held while 林芝 is chosen in the picker, without confirming it.
			// After release the success toast appears, and no 林芝.txt is written, so the download
			// keeps the city it started with.
			WeatherSearch activity = open();
			shadowOf(activity).clickMenuItem(1);
			assertTrue(asked.tryAcquire(5, TimeUnit.SECONDS));
			shadowOf(activity).clickMenuItem(0);
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			((Spinner) picker.findViewById(R.id.provinces)).setSelection(1);
			Spinner cities = (Spinner) picker.findViewById(R.id.cities);
			until(() -> "拉萨".equals(cities.getSelectedItem()));
			cities.setSelection(3);
			until(() -> new ZangliDb(activity).getCityIndex() == 3);
			answer.release();
			until(() -> ShadowToast.showedToast("刷新成功！"));
		} finally {
			System.setProperty("zangli.weather.url", url);
			held.stop(0);
		}
		assertFalse(new File(CACHE, "林芝.txt").exists());
	}

	@Test
	public void moreAppsShowsTheOffers() {
		WeatherSearch activity = open();
		shadowOf(activity).clickMenuItem(3);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("更多应用"));
	}

	@Test
	public void firstDisplayChecksForUpdatesUntilRemindingIsOff() throws Exception {
		// A one-byte package named for v2.2.0 is placed in the updates folder. The offer must name
		// that version, and its neutral button turns reminding off.
		Files.write(new File(UPDATES, "ZangliCalendar_v2.2.0.apk").toPath(), new byte[] { 1 });
		open();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 v2.2.0，是否下载更新？", shadowOf(offer).getMessage());
		offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		until(() -> !UpdateManager.getAlwayRemind());
	}

	@Test
	public void forecastDaysKeepTheirWeekdaysAcrossNewYear() {
		String[] weekdays = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		// 120 days from today always include a new year. Day gets the same "M月d日 weather" text the
		// service sends, and ISO weekday values 1 to 7 index 周一 to 周日; the date is the message on
		// failure.
		for (int k = 0; k < 120; k++) {
			LocalDate date = LocalDate.now().plusDays(k);
			Day day = new Day(date.getMonthValue() + "月" + date.getDayOfMonth() + "日 晴", "1℃/5℃", "北风3-4级", "0.gif");
			assertEquals(date.toString(), weekdays[date.getDayOfWeek().getValue() - 1], day.getWeek());
		}
	}
}
