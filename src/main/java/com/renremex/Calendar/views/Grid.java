/*
 * Draws the month grid and keeps track of the selected day. The shown year and month are static,
 * so every grid shares them and outside code such as a fling can change them. The selected day
 * belongs to the instance; selectedDay clamps it into the shown month whenever it is read, and
 * select maps a row and column back to a day. draw lays out 42 cells starting from the month's
 * first weekday and fills the leading and trailing cells with days from the neighbouring months.
 */
package com.renremex.Calendar.views;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.renremex.Calendar.activity.R;

import java.util.Calendar;

/**
 * The 6x7 day grid below the week row: the shown month's days with the neighbouring months' days
 * around them, today and the selected day marked, and the shown year and month under the grid.
 */
public class Grid extends CalendarParent {
	/**
	 * The shown month, in Calendar.MONTH numbering; a new grid starts at today's.
	 */
	public static int currentYear;
	/**
	 * Static, so every Grid sees the same month, and constructing any Grid resets it to today's.
	 */
	public static int currentMonth;
	/**
	 * The selected day of the shown month.
	 */
	public int currentDay;

	private String[] monthNames;
	private int dayColor, prevNextMonthDayColor, sundaySaturdayPrevNextMonthDayColor;
	private int todayColor, todayBackgroundColor, currentDayColor, innerGridColor;
	private float daySize, currentDaySize, dayTopOffset;

	public Grid(Activity activity, View view) {
		super(activity, view);
		Calendar today = Calendar.getInstance();
		currentYear = today.get(Calendar.YEAR);
		currentMonth = today.get(Calendar.MONTH);
		currentDay = today.get(Calendar.DAY_OF_MONTH);

		monthNames = activity.getResources().getStringArray(R.array.month_name);
		dayColor = activity.getResources().getColor(R.color.day_color);
		prevNextMonthDayColor = activity.getResources().getColor(R.color.prev_next_month_day_color);
		sundaySaturdayPrevNextMonthDayColor = activity.getResources().getColor(R.color.sunday_saturday_prev_next_month_day_color);
		todayColor = activity.getResources().getColor(R.color.today_color);
		todayBackgroundColor = activity.getResources().getColor(R.color.today_background_color);
		currentDayColor = activity.getResources().getColor(R.color.current_day_color);
		innerGridColor = activity.getResources().getColor(R.color.inner_grid_color);
		daySize = activity.getResources().getDimension(R.dimen.day_size);
		currentDaySize = activity.getResources().getDimension(R.dimen.current_day_size);
		dayTopOffset = activity.getResources().getDimension(R.dimen.day_top_offset);
	}

	private static Calendar first(int year, int month) {
		Calendar first = Calendar.getInstance();
		// clear() drops the current time of day. set is lenient, so a month of -1 or 12 rolls into
		// the neighbouring year.
		first.clear();
		first.set(year, month, 1);
		return first;
	}

	/** Column of the shown month's first day, Sunday being 0. */
	private int firstCol() {
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a month starting on a Monday gives
		// column 1.
		return first(currentYear, currentMonth).get(Calendar.DAY_OF_WEEK) - 1;
	}

	private static int days(int year, int month) {
		return first(year, month).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The selected day, kept within the shown month (a month change can leave it beyond). */
	private int selectedDay() {
		// The clamped value is written back, so day 31 becomes 30 in a 30-day month.
		currentDay = Math.max(1, Math.min(currentDay, days(currentYear, currentMonth)));
		return currentDay;
	}

	public int getCurrentRow() {
		// The cell index is firstCol + day - 1; with firstCol 1, day 9 is cell 9, which is row 1,
		// column 2.
		return (firstCol() + selectedDay() - 1) / 7;
	}

	public int getCurrentCol() {
		return (firstCol() + selectedDay() - 1) % 7;
	}

	public void setCurrentRow(int row) {
		select(row, getCurrentCol());
	}

	public void setCurrentCol(int col) {
		select(getCurrentRow(), col);
	}

	/** Selects the cell when it is on the grid and a day of the shown month, and redraws. */
	private void select(int row, int col) {
		// This inverts the cell index. Cells outside the month give a day below 1 or past the
		// month's end and are ignored, so a move off the month leaves the selection unchanged.
		int day = row * 7 + col - firstCol() + 1;
		if (row >= 0 && row < 6 && col >= 0 && col < 7 && day >= 1 && day <= days(currentYear, currentMonth)) {
			currentDay = day;
			view.invalidate();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		float titleHeight = weekNameSize + weekNameMargin * 2;
		float top = borderMargin + titleHeight;
		// The seven columns share the width inside both border margins. The six rows share the
		// height left after the week row above and the year-month caption below, each titleHeight
		// tall.
		float colWidth = (view.getMeasuredWidth() - borderMargin * 2) / 7f;
		float rowHeight = (view.getMeasuredHeight() - top - borderMargin - titleHeight) / 6f;

		Calendar today = Calendar.getInstance();
		boolean todayShown = today.get(Calendar.YEAR) == currentYear && today.get(Calendar.MONTH) == currentMonth;
		int firstCol = firstCol();
		int days = days(currentYear, currentMonth);
		int prevDays = days(currentYear, currentMonth - 1); // month -1 is the last December
		int selected = selectedDay();

		paint.setFakeBoldText(false);
		for (int i = 0; i < 42; i++) {
			int row = i / 7, col = i % 7;
			int day = i - firstCol + 1;
			boolean inMonth = day >= 1 && day <= days;
			boolean weekend = col == 0 || col == 6;
			float left = borderMargin + col * colWidth;
			float cellTop = top + row * rowHeight;
			int color;
			if (!inMonth) {
				// Leading cells count back from the end of the previous month: with firstCol 3,
				// cell 0 has day -2 and shows 31 - 2 = 29 after a 31-day month. Trailing cells
				// restart at 1.
				day = day < 1 ? prevDays + day : day - days;
				color = weekend ? sundaySaturdayPrevNextMonthDayColor : prevNextMonthDayColor;
			} else {
				color = weekend ? sundaySaturdayColor : dayColor;
			}
			paint.setTextSize(daySize);
			boolean isToday = inMonth && todayShown && day == today.get(Calendar.DAY_OF_MONTH);
			if (isToday) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(todayBackgroundColor);
				canvas.drawRect(left, cellTop, left + colWidth, cellTop + rowHeight, paint);
				// Today keeps todayColor even when it is selected; the frame and larger text still
				// apply.
				color = todayColor;
			}
			if (inMonth && day == selected) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3);
				paint.setColor(currentDayColor);
				// Inset by 2 px so the 3 px frame stays inside the cell and clear of the grid
				// lines.
				canvas.drawRect(left + 2, cellTop + 2, left + colWidth - 2, cellTop + rowHeight - 2, paint);
				paint.setTextSize(currentDaySize);
				if (!isToday) {
					color = currentDayColor;
				}
			}
			// Reset to FILL because a selected cell leaves the paint in STROKE, which would only
			// outline the digits.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			String text = String.valueOf(day);
			// Centred horizontally. drawText takes the baseline, so adding the top offset and the
			// text size puts the digits below the cell's top edge.
			canvas.drawText(text, left + (colWidth - paint.measureText(text)) / 2f,
					cellTop + dayTopOffset + paint.getTextSize(), paint);
		}

		paint.setColor(innerGridColor);
		// Set back to 1 after the selected cell's 3 px frame. Seven horizontal lines bound the six
		// rows, but only the six inner vertical lines are drawn.
		paint.setStrokeWidth(1);
		for (int row = 0; row <= 6; row++) {
			float y = top + row * rowHeight;
			canvas.drawLine(borderMargin, y, view.getMeasuredWidth() - borderMargin, y, paint);
		}
		for (int col = 1; col < 7; col++) {
			float x = borderMargin + col * colWidth;
			canvas.drawLine(x, top, x, top + 6 * rowHeight, paint);
		}

		paint.setColor(dayColor);
		paint.setTextSize(weekNameSize);
		paint.setFakeBoldText(true);
		// monthNames is indexed by the 0-based month. The bold set here is cleared at the start of
		// the next draw.
		String title = currentYear + "年 " + monthNames[currentMonth];
		canvas.drawText(title, (view.getMeasuredWidth() - paint.measureText(title)) / 2f,
				top + 6 * rowHeight + weekNameMargin + weekNameSize, paint);
	}
}
