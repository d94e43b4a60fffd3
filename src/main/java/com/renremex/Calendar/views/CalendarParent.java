package com.renremex.Calendar.views;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;

import com.renremex.Calendar.activity.R;

/**
 * Base of the calendar's painted parts: the activity and view they draw for, a shared paint and
 * the margins, sizes and weekend colour read from the resources.
 */
public abstract class CalendarParent implements CalendarElement {
	protected Activity activity;
	protected View view;
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected float borderMargin;
	protected float weekNameMargin;
	protected float weekNameSize;
	protected int sundaySaturdayColor;

	public CalendarParent(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
		borderMargin 		= activity.getResources().getDimension(R.dimen.calendar_border_margin);
		weekNameMargin 		= activity.getResources().getDimension(R.dimen.weekname_margin);
		weekNameSize 		= activity.getResources().getDimension(R.dimen.weekname_size);
		sundaySaturdayColor = activity.getResources().getColor(R.color.sunday_saturday_color);
	}
}
