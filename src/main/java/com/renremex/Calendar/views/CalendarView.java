/*
 * Hosts a Calendar in a custom View, painting it and feeding it input. Touch events go to two
 * FlingUtil helpers: vertical swipes to the one built from this view and the calendar, horizontal
 * swipes to the one built with the WeatherSearch class. D-pad arrows shift the grid's current row
 * or column by one.
 */
package com.renremex.Calendar.views;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.renremex.Calendar.activity.WeatherSearch;
import com.renremex.Calendar.utils.FlingUtil;
import com.renremex.Calendar.widgets.Calendar;

public class CalendarView extends View{
	public Activity activity;
	public Calendar mCalendar;
	
	FlingUtil mFlingUtil;
	FlingUtil mFlingUtil2;
	
	public CalendarView(Activity context) {
		super(context);
		
		this.activity = context;
		
		mCalendar 	= new Calendar(activity, this);
		mFlingUtil 	= new FlingUtil(this, mCalendar);
		mFlingUtil2 = new FlingUtil(WeatherSearch.class, context, WeatherSearch.class);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 上下滑动交由垂直手势处理
		mFlingUtil.verticalGesture.onTouchEvent(event);
		// 左右滑动交由水平手势处理
		mFlingUtil2.horizonGesture.onTouchEvent(event);
		// Returning true claims the touch stream, so both detectors keep getting the later move
		// and up events of each gesture.
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// All painting is handed to the calendar.
		mCalendar.draw(canvas);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Move the current cell with the D-pad.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			mCalendar.grid.setCurrentRow(mCalendar.grid.getCurrentRow() - 1);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mCalendar.grid.setCurrentRow(mCalendar.grid.getCurrentRow() + 1);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mCalendar.grid.setCurrentCol(mCalendar.grid.getCurrentCol() - 1);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mCalendar.grid.setCurrentCol(mCalendar.grid.getCurrentCol() + 1);
			break;
		default:
			break;
		}
		// No clamping is done here on the row or column passed to the grid. The key is still
		// passed to the default handling, whose result is returned.
		return super.onKeyDown(keyCode, event);
	}
}
