/*
 * Paints the whole month calendar: first the background colour, then the weekday row, then the day
 * grid, in that order so that no later layer is covered.
 */
package com.renremex.Calendar.widgets;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;

import com.renremex.Calendar.activity.R;
import com.renremex.Calendar.views.CalendarElement;
import com.renremex.Calendar.views.Grid;
import com.renremex.Calendar.views.Week;

/**
 * The month calendar: the weekday row over the day grid, on the calendar's background.
 */
public class Calendar implements CalendarElement {
	private Week week;
	/**
	 * Public, so callers can read and set the selected day through it.
	 */
	public Grid grid;
	private int background;

	public Calendar(Activity activity, View view) {
		week = new Week(activity, view);
		grid = new Grid(activity, view);
		background = activity.getResources().getColor(R.color.calendar_background);
	}

	public void draw(Canvas canvas) {
		canvas.drawColor(background);
		week.draw(canvas);
		grid.draw(canvas);
	}
}
