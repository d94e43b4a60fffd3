/*
 * Draws the weekday-name header, one name centered in each of seven equal columns across the view.
 * The names and their color are read from resources once in the constructor.
 */
package com.renremex.Calendar.views;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;

import com.renremex.Calendar.activity.R;

public class Week extends CalendarParent{
	/**
	 * The text color in my cell.
	 */
	private int weekNameColor;
	/**
	 * The names in my cell.
	 */
	private String[] weekNames;

	public Week(Activity activity, View view) {
		super(activity, view);
		
		weekNameColor 	 = activity.getResources().getColor(R.color.weekname_color);
		weekNames 		 = activity.getResources().getStringArray(R.array.week_name);
		paint.setTextSize(weekNameSize);
	}
	
	@Override
	public void draw(Canvas canvas) {
		float x 		= borderMargin;
		float y 		= borderMargin;
		
		// Usable width split into seven, e.g. width 720 with margin 10 gives 700 / 7 = 100.
		float colWidth 	= (view.getMeasuredWidth() - borderMargin * 2) / 7f;
		
		paint.setFakeBoldText(true);
		for (int i = 0; i < weekNames.length; i++) {
			// The first and last names take the weekend color.
			if(i ==0 || i ==weekNames.length-1){
				paint.setColor(sundaySaturdayColor);
			}else{
				paint.setColor(weekNameColor);
			}
			// Centers the text in its column: with i = 2 and a 40-wide name, 10 + 200 + 30 = 240.
			float tX = x + (i * colWidth) + (colWidth - paint.measureText(weekNames[i])) / 2F;
			// drawText takes a baseline, so the text size is added to drop the glyphs below the
			// top margin.
			float tY = y + paint.getTextSize() + weekNameMargin;
			canvas.drawText(weekNames[i], tX, tY, paint);
		}
	}
}
