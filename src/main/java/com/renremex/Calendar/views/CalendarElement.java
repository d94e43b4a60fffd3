package com.renremex.Calendar.views;

import android.graphics.Canvas;

/**
 * Anything the calendar paints on its view implements this and draws itself onto the canvas it is
 * given.
 */
public interface CalendarElement {
	/**
	 * Draw myself
	 * @param canvas The canvas to draw.
	 */
	public void draw(Canvas canvas);
}
