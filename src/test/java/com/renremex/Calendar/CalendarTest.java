/*
 * Robolectric tests of the main calendar screen. The screen must open full screen on today's
 * month, and vertical flings must change the month across a year boundary. The arrow keys must
 * move the selection only within the month. The menus, a sideways fling, the back key and the logo
 * must open the other screens or ask before closing. Grid.currentYear and currentMonth are static,
 * so the tests set them directly before acting.
 */
package com.renremex.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.renremex.Calendar.activity.About;
import com.renremex.Calendar.activity.Help;
import com.renremex.Calendar.activity.WeatherSearch;
import com.renremex.Calendar.activity.ZangliActivity;
import com.renremex.Calendar.views.CalendarView;
import com.renremex.Calendar.views.Grid;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CalendarTest extends AppTest {
	private ZangliActivity activity;
	private CalendarView view;
	private final Calendar today = Calendar.getInstance();

	@Before
	public void open() {
		activity = Robolectric.buildActivity(ZangliActivity.class).setup().get();
		// The calendar view is taken as the last child of the logo's parent.
		ViewGroup main = (ViewGroup) activity.findViewById(R.id.ivLogo).getParent();
		view = (CalendarView) main.getChildAt(main.getChildCount() - 1);
	}

	private void key(int code) {
		// Calls onKeyDown directly rather than dispatching the event through the window.
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensFullScreenOnTodaysMonth() {
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(today.get(Calendar.YEAR), Grid.currentYear);
		assertEquals(today.get(Calendar.MONTH), Grid.currentMonth);
		assertEquals(today.get(Calendar.DAY_OF_MONTH), view.mCalendar.grid.currentDay);
		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// firstCol is DAY_OF_WEEK - 1 and a day's cell is firstCol + day - 1; together these give
		// DAY_OF_WEEK - 2 + day.
		int cell = first.get(Calendar.DAY_OF_WEEK) - 2 + today.get(Calendar.DAY_OF_MONTH);
		assertEquals(cell / 7, view.mCalendar.grid.getCurrentRow());
		assertEquals(cell % 7, view.mCalendar.grid.getCurrentCol());
		// Drawing into a bitmap only checks that a full draw runs without error; no pixel is
		// asserted.
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
	}

	@Test
	public void flingUpAndDownChangesMonthRollingTheYear() {
		Grid.currentYear = 2026;
		Grid.currentMonth = 11;
		// An upward fling from month 11 gives year*12 + 12, which is month 0 of the next year. Two
		// downward flings then land on month 10 of the first year.
		fling(activity, 0, -200);
		assertEquals(2027, Grid.currentYear);
		assertEquals(0, Grid.currentMonth);
		fling(activity, 0, 200);
		fling(activity, 0, 200);
		assertEquals(2026, Grid.currentYear);
		assertEquals(10, Grid.currentMonth);
		// Vertical flings only redraw the view; unlike a sideways fling, they do not finish the
		// activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void dpadKeepsTheSelectionOnTheMonth() {
		Grid.currentYear = 2027;
		Grid.currentMonth = 1; // February 2027 starts on a Monday and has 28 days
		view.mCalendar.grid.currentDay = 1;
		// Day 1 sits in column 1, so left would reach a cell outside the month and up would reach
		// row -1. Both moves are refused and day 1 stays selected.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(1, view.mCalendar.grid.currentDay);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Right moves to day 2 in column 2, and down adds seven to reach day 9.
		assertEquals(9, view.mCalendar.grid.currentDay);
		for (int i = 0; i < 8; i++) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		// From day 23 in row 3, the next row would give 4*7 + 2 - 1 + 1 = 30, which is beyond 28,
		// so every further press is refused.
		assertEquals(23, view.mCalendar.grid.currentDay);
		assertEquals(3, view.mCalendar.grid.getCurrentRow());
	}

	@Test
	public void todayMenuGoesBackToToday() {
		fling(activity, 0, -200);
		view.mCalendar.grid.currentDay = 1;
		// Menu item 1 restores both today's month, which the fling moved away from, and today's
		// day.
		shadowOf(activity).clickMenuItem(1);
		assertEquals(today.get(Calendar.MONTH), Grid.currentMonth);
		assertEquals(today.get(Calendar.DAY_OF_MONTH), view.mCalendar.grid.currentDay);
	}

	@Test
	public void menusOpenAboutSupportAndHelp() {
		shadowOf(activity).clickMenuItem(2);
		Intent about = started();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		assertFalse(about.getBooleanExtra("support", false));
		shadowOf(activity).clickMenuItem(5);
		Intent support = started();
		assertEquals(About.class.getName(), support.getComponent().getClassName());
		assertTrue(support.getBooleanExtra("support", false));
		shadowOf(activity).clickMenuItem(3);
		assertEquals(Help.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void weatherByMenuOrSidewaysFling() {
		shadowOf(activity).clickMenuItem(4);
		assertEquals(WeatherSearch.class.getName(), started().getComponent().getClassName());
		// A leftward fling opens the same screen, finishes this one and slides the new screen in
		// from the right.
		fling(activity, -200, 0);
		assertEquals(WeatherSearch.class.getName(), started().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.in_from_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void backAndExitMenuAskBeforeClosing() throws Exception {
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出？", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dismissing the dialog and finishing the activity happen through posted work, hence the
		// waits.
		until(() -> !dialog.isShowing());
		assertFalse(activity.isFinishing());
		shadowOf(activity).clickMenuItem(6);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(activity::isFinishing);
	}

	@Test
	public void logoOpensOptionsThatExitCloses() {
		activity.findViewById(R.id.ivLogo).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		assertTrue(options.isShowing());
		// The exit button is found in the options dialog by its id, 7.
		Button exit = (Button) options.getWindow().getDecorView().findViewById(7);
		assertEquals("退出", exit.getText().toString());
		exit.performClick();
		assertFalse(options.isShowing());
	}
}
